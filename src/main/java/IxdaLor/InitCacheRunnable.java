package IxdaLor;

import java.io.File;

import org.json.JSONArray;

final class InitCacheRunnable implements Runnable{
    InitCacheRunnable(File cacheDir){
        this.cacheDir = cacheDir;
    }
    final File cacheDir;

    @Override
    public void run() {
        try {
            final File appCacheFile = new File(cacheDir, "feed_last_cache");
            String result = FileUtils.readText(appCacheFile, null);
            JSONArray jsonArray = new JSONArray(result);
            int taskCount = jsonArray.length();
            for (int i = 0; i < taskCount; i++) {
                String json = jsonArray.optString(i);
                FeedHelper.FeedItem feedItem = new FeedHelper.FeedItem(json);
                FeedHelper.cachedItems.add(feedItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
