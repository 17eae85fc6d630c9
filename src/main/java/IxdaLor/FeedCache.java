/*
 * Keeps a static in-memory pool of feed items, refilled from the server and handed out in batches.
 * pollFeedItems takes items from the head, starts an asynchronous fetch when the pool runs short,
 * and after each successful take writes up to 12 remaining items of one fixed package to a cache
 * file on a background thread. initFromCache reads that file into lastCachedItems, which
 * pollFeedItems moves into an empty pool when asked. Save and load share the saveThread field, so
 * while one runs the other is skipped.
 */
package IxdaLor;

import android.content.Context;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.presenters.FeedHelper;
import c.l.a.presenters.FeedHelper.FeedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedCache {

    /**
     * Appended to by the fetch callback and drained by pollFeedItems; unlike lastCachedItems it is
     * not guarded by a lock.
     */
    private static ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
    static long lastSaveTime = 0;
    private static Thread saveThread;
    /**
     * Filled by initFromCache and drained by pollFeedItems, both while holding this list's lock.
     */
    private static final ArrayList<FeedItem> lastCachedItems = new ArrayList<FeedItem>();

    public static void fetchFeedFromServer() {
        // The body is the installed-plugin JSON from FeedHelper; items arrive later in the
        // callback, so the pool is not filled when this returns.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), FeedHelper.getInstalledPluginJson());
        ApiClient.getInstance().api.post(body).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only code 1 is handled; other codes and failed requests leave the pool
                    // unchanged.
                    if (json.optInt("code") == 1) {
                        JSONArray array = json.optJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            JSONArray jsonArray = array.getJSONArray(i);
                            // Each entry of data is itself an array: a one-element array becomes a
                            // single item, while a longer one is wrapped as a sub_items object
                            // holding the array's text and built with the other FeedItem
                            // constructor. Items are appended with no duplicate check.
                            if (jsonArray.length() == 1) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                FeedItem item = new FeedItem(jsonObject.toString(), 1);
                                feedItems.add(item);
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("sub_items", jsonArray.toString());
                                FeedItem item = new FeedItem(jsonObject.toString());
                                feedItems.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void OnFailed(int responseCode, String obj) {

            }
        });
    }

    /**
     * Takes num items from the head of the pool. Returns null when fewer than num are left, after
     * starting a fetch. With fromLastCache and an empty pool, items loaded by initFromCache are
     * moved in, and up to num of them are taken from the head and returned.
     */
    public static ArrayList<FeedItem> pollFeedItems(int num, boolean fromLastCache) {

        if (fromLastCache) {
            if (feedItems != null && feedItems.size() == 0) {
                synchronized (lastCachedItems) {
                    if (lastCachedItems.size() > 0 && feedItems != null) {
                        feedItems.addAll(lastCachedItems);
                        lastCachedItems.clear();
                        ArrayList<FeedItem> cached = new ArrayList<FeedItem>();
                        // Takes at most num items; for example num 5 with 3 cached returns those
                        // 3, and with 8 cached returns 5 and leaves 3 in the pool.
                        while (cached.size() < num && feedItems.size() > 0) {
                            cached.add(feedItems.remove(0));
                        }
                        return cached;
                    }
                }
                // The pool was found empty above and the cache gave nothing, so this returns null
                // without starting a fetch.
                if (feedItems != null && feedItems.size() < 5) {
                    return null;
                }
            }
        }

        ArrayList<FeedItem> result = new ArrayList<FeedItem>();
        // All-or-nothing: with num 4 and a pool of 3, a fetch starts, null is returned and the 3
        // items stay.
        if (feedItems.size() < num) {
            fetchFeedFromServer();
            return null;
        }

        for (int i = 0; i < num; i++) {
            result.add(feedItems.get(0));
            feedItems.remove(0);

        }
        // Refills ahead once fewer than 10 remain; nothing records a fetch in flight, so repeated
        // polls can start overlapping fetches.
        if (feedItems.size() < 10) {
            fetchFeedFromServer();
        }
        if (feedItems != null && feedItems.size() > 0) {
            // The writer thread iterates this copy instead of the live pool.
            final List<FeedItem> feedDataItems = (ArrayList<FeedItem>) feedItems.clone();
            Context context = AppBoxApplication.getHostContext();

            if (context != null && feedDataItems != null && feedDataItems.size() > 0) {
                final File cacheDir = context.getCacheDir();
                // While a save or an initFromCache load is still running, this snapshot is dropped
                // rather than queued.
                if (saveThread == null || !saveThread.isAlive()) {
                    saveThread = PriorityThreadFactory.newNamedThread("saveDataToFile", new Runnable() {

                        @Override
                        public void run() {
                            JSONArray jsonArray = new JSONArray();
                            int i = 0;
                            for (FeedItem item : feedDataItems) {
                                if (!"com.wyyl.cla".equals(item.package_name)) {
                                    continue;
                                }
                                String tempItemString = FeedItem.toStringNew(item);
                                if (!TextUtils.isEmpty(tempItemString)) {
                                    jsonArray.put(tempItemString);
                                    i++;
                                }
                                // Checked after each item, so the loop ends once twelve non-empty
                                // strings are written.
                                if (i > 11) {
                                    break;
                                }

                            }
                            String content = jsonArray.toString();
                            if (!TextUtils.isEmpty(content)) {
                                FileUtils.writeText(new File(cacheDir, "feed_last_cache_new1"), content, false);
                                lastSaveTime = System.currentTimeMillis();
                            }

                        }
                    });
                    saveThread.start();
                }
            }
        }
        return result;
    }

    /**
     * Starts a background read of the cache file unless a save or load thread is alive. Each JSON
     * array element becomes a FeedItem in lastCachedItems; a read or parse error is printed and
     * keeps whatever was added before it.
     */
    public static void initFromCache(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (saveThread != null && saveThread.isAlive()) {
                return;
            }
            final File cacheDir = context.getCacheDir();
            saveThread = PriorityThreadFactory.newNamedThread("initDataFromCache", new Runnable() {

                @Override
                public void run() {
                    try {
                        String result = FileUtils.readText(new File(cacheDir, "feed_last_cache_new1"), null);
                        JSONArray jsonArray = new JSONArray(result);
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            FeedItem item = new FeedItem(jsonArray.optString(i), 1);
                            // Locked per item, so pollFeedItems can drain a partly loaded cache.
                            synchronized (lastCachedItems) {
                                lastCachedItems.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            saveThread.start();
        } catch (Exception e) {

        }
    }

}
