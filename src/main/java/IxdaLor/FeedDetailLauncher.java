package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import c.l.a.presenters.FeedHelper;
import c.l.a.views.AppBoxWebViewActivity;

/**
 * Opens the detail page of an article or picture set: its H5 page in the app's web view.
 */
public class FeedDetailLauncher {

    public static void launch(Context context, FeedHelper.FeedItem feedItem, String from, boolean isNewRes) {
        Intent intent = new Intent(context, AppBoxWebViewActivity.class);
        String url = feedItem.url;
        if (isNewRes && TextUtils.isEmpty(url)) {
            // the app server's items carry no URL: their detail page is built as DynamicFeedLoader builds it
            url = ApiUrls.getH5DetailUrl(context, feedItem.extraInfo1, "", feedItem.id, "", feedItem.infoType, "", feedItem.feed_id, "", "");
        }
        intent.putExtra("url", url);
        intent.putExtra("packageName", feedItem.package_name);
        intent.putExtra("from", from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
