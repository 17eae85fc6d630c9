package IxdaLor;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

final class SaveCacheRunnable implements Runnable {
    final List feedItems;
    final File cacheDir;
    SaveCacheRunnable(List feedItems, File cacheDir){
        this.feedItems = feedItems;
        this.cacheDir = cacheDir;
    }
    @Override
    public void run() {
        JSONArray jsonArray = new JSONArray();
        int count = 0;
        for (FeedHelper.FeedItem feedItem : (List<FeedHelper.FeedItem>) feedItems) {
            String json = FeedHelper.FeedItem.toJson(feedItem);
            if (!TextUtils.isEmpty(json)) {
                jsonArray.put(json);
                count++;
            }
            if (count > 11) {
                break; //保存最多12个
            }
        }
        String result = jsonArray.toString();
        if (!TextUtils.isEmpty(result)) {
            final File appCacheFile = new File(cacheDir, "feed_last_cache");
            FileUtils.writeText(appCacheFile, result, false);
            FeedHelper.lastCacheTime = System.currentTimeMillis();
        }
    }
}
