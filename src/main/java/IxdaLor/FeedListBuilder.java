package IxdaLor;

import android.text.TextUtils;

import c.l.a.presenters.FeedHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Turns feed items into list rows. The branch order sets the view type: an author picture first
 * (8 with pictures, else 7), then sub-items (11), vertical (10), no picture (3), video (6 long,
 * 1 short), three or more pictures (2), else 1.
 */
public class FeedListBuilder {

    public static void build(List<FeedAdItem> rows, List<FeedHelper.FeedItem> feedItems) {
        for (FeedHelper.FeedItem feedItem : feedItems) {
            rows.add(new FeedAdItem(viewTypeOf(feedItem), feedItem));
        }
    }

    static int viewTypeOf(FeedHelper.FeedItem feedItem) {
        int imageCount = feedItem.pics == null ? 0 : feedItem.pics.size();
        if (!TextUtils.isEmpty(feedItem.authorPic)) {
            return imageCount > 0 && !feedItem.isVideo ? 8 : 7;
        } else if (feedItem.items != null) {
            return 11;
        } else if (feedItem.isVertical) {
            return 10;
        } else if (imageCount == 0) {
            return 3;
        } else if (feedItem.isVideo) {
            return feedItem.isLongVideo ? 6 : 1;
        } else if (imageCount >= 3) {
            return 2;
        }
        return 1;
    }

    public static void logRequestError(String page, int reason, String url, String detail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("reason", String.valueOf(reason));
        params.put("url", url);
        params.put("detail", detail);
        EventTracker.onEvent("feed_request_error", params);
    }

    public static void logRequestComplete(String page, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("url", url);
        EventTracker.onEvent("feed_request_complete", params);
    }
}
