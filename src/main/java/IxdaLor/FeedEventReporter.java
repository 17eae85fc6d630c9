/*
 * Fills an event map with the feed item's ids, title, category and duration, adds ll_sid when
 * present and the it query parameter of the item's URL, then sends the event through EventTracker.
 */
package IxdaLor;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FeedEventReporter {
    public static HashMap<String, String> sharedParams;

    public static void reportEvent(String eventID, FeedAdItem adItem, Map<String, String> map){
        // Without an item or its feed item, nothing is reported.
        if (adItem == null || adItem.feedItem == null){
            return ;
        }

        // A null map is replaced with a new one, while a caller's map is filled in place.
        if (map == null) {
            map = new HashMap<>();
        }

        map.put("rec_id", adItem.feedItem.feed_id);
        map.put("feed_title", adItem.feedItem.title);
        map.put("info_id", adItem.feedItem.id);
        map.put("category", adItem.feedItem.apkName);
        map.put("video_duration", adItem.feedItem.duration);
        if (StringUtils.isNotBlank(adItem.feedItem.ll_sid)) {
            map.put("ll_sid", adItem.feedItem.ll_sid);
        }
        // If parsing the URL fails, only info_type is skipped and the event is still sent.
        try{
            Uri uri = Uri.parse(adItem.feedItem.url);
            String info_type = uri.getQueryParameter("it");
            map.put("info_type", info_type);
        } catch (Exception e){}

        EventTracker.onEvent(eventID, map, false);
    }
}
