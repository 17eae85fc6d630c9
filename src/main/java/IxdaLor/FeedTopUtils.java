/*
 * Fetches a short list of top feed entries once on a background thread, turns each JSON entry into
 * a FeedAdItem, and hands out the first entry as a pinned top item. loadTopFeeds needs topUrl to
 * be set first, and it stores the parsed list in topFeeds, which getTopFeed reads. getTopFeed
 * marks the first entry isTop and returns that same object on every later call. removeTopFeed
 * takes that object back out of a list it was merged into. The loading flag, topFeeds and
 * cachedTopFeed are static state shared by all callers.
 */
package IxdaLor;

import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.presenters.FeedHelper;
import c.l.a.utils.GlobalConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedTopUtils {
    /**
     * Set before the request thread starts and cleared in onComplete or onFailure, so calls in between start no
     * second request.
     */
    private static AtomicBoolean loading = new AtomicBoolean(false);

    // 保存头条缓存原始数据
    public static List<FeedAdItem> topFeeds;

    /**
     * While this is empty, loadTopFeeds returns at once and makes no request.
     */
    public static String topUrl = "";

    /**
     * Filled by the first getTopFeed call that finds data and never reset here, so later changes
     * to topFeeds do not change the item returned.
     */
    private static FeedAdItem cachedTopFeed = null;


    public static void loadTopFeeds() {
        if (TextUtils.isEmpty(topUrl)){
            return ;
        }

        if (loading.get()){
            return ;
        }

        // Once a non-empty list is stored, no further request is made. An empty parse result
        // leaves the list empty, so the next call tries again.
        if (topFeeds != null && topFeeds.size() > 0){
            return ;
        }

        loading.set(true);
        final String url = ApiUrls.getNewsListUrl(AppBoxApplication.getHostContext(), topUrl, 5, 2);
        PriorityThreadFactory.newNamedThread("FeedTopDataUtils", new Runnable() {
            public void run() {
                HttpSender.request(url, GlobalConfig.getInstance().requestConfig, new HttpSender.Callback() {
                    public void onFailure() {
                        loading.set(false);
                    }

                    // The status code is not checked. The body goes straight to parseTopFeeds,
                    // which returns an empty list instead of throwing on bad input.
                    public void onComplete(int statusCode, String result) {
                        topFeeds = parseTopFeeds(result);
                        loading.set(false);
                    }
                });
            }
        }).start();

    }


    public static FeedAdItem getTopFeed() {
        if (cachedTopFeed != null){
            return cachedTopFeed;
        }

        if (topFeeds != null && topFeeds.size() > 0) {
            // This is the same object held in topFeeds, so the entry in the list carries the isTop
            // flag too.
            cachedTopFeed = topFeeds.get(0);
            cachedTopFeed.isTop = true;
            return cachedTopFeed;
        }

        return null;
    }

    public static void removeTopFeed(List<?> datas) {
        if (datas == null || cachedTopFeed == null) {
            return;
        }
        // List.remove drops only the first element equal to the cached item, and does nothing if
        // that item is absent.
        datas.remove(cachedTopFeed);
    }

    /**
     * Malformed JSON, or a missing data object or tops array, ends in the outer catch, which
     * returns whatever was collected so far. The returned list is never null.
     */
    public static List<FeedAdItem> parseTopFeeds(String result) {
        List<FeedAdItem> itemList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            JSONArray feedList = dataObj.optJSONArray("tops");
            int size = feedList.length();
            JSONObject object;
            for (int index = 0; index < size; ++index) {
                // Each entry has its own try, so a bad entry is skipped and the loop goes on.
                try {
                    object = feedList.getJSONObject(index);
                    if (object != null) {
                        FeedTopItem item = new FeedTopItem("com.wyyl.cla", "闪电资讯");
                        item.id = object.optString("infoId");
                        item.feed_id = object.optString("recId");
                        item.title = object.optString("title");
                        item.content = object.optString("summary", "");
                        // optString can give the text null for a JSON null, so that text becomes
                        // an empty summary.
                        if ("null".equals(item.content)) {
                            item.content = "";
                        }
                        item.update_time = object.optString("publishTime");
                        item.extraInfo1 = object.optString("channelTag");
                        String infoType = object.optString("infoType");
                        int imgType = object.optInt("imgType");
                        if ("video".equals(infoType)) {
                            int duration = object.optInt("duration", 0);
                            if (duration > 0) {
                                // Seconds become minutes, a colon and two digits of seconds. For
                                // 125, that is 2, then 5/10 = 0 and 5%10 = 5, giving 2:05; 605
                                // gives 10:05. Minutes are not padded.
                                item.duration = (duration / 60) + ":" + (duration % 60) / 10 + (duration % 60) % 10;
                            }
                            // Only video entries can get isLongVideo, and for them imgType 2 sets
                            // it.
                            if (imgType == 2) {
                                item.isLongVideo = true;
                            }
                            item.isVideo = true;
                        }
                        item.startProtocol = "web";

                        String algInfo = object.optString("algInfo");
                        item.extraInfo2 = object.optString("producer");
                        String sourceFrom = object.optString("source");
                        item.appName = sourceFrom;
                        // The detail URL is built from the channel tag, title, ids, algInfo, info
                        // type, producer, source and the device id.
                        item.url = ApiUrls.getH5DetailUrl(AppBoxApplication.getHostContext(), item.extraInfo1, item.title, item.id, algInfo, infoType, item.extraInfo2, item.feed_id, sourceFrom, DeviceUtils.getDeviceId(AppBoxApplication.getHostContext()));

                        JSONArray thumbnails = object.optJSONArray("thumbnails");
                        if (thumbnails != null) {
                            for (int imgIndex = 0; imgIndex < thumbnails.length(); imgIndex++) {
                                // A thumbnail that is not an object makes getJSONObject throw,
                                // which drops the whole entry through the per-entry catch. Empty
                                // image urls are skipped.
                                String img = thumbnails.getJSONObject(imgIndex).optString("url", "");
                                if (!TextUtils.isEmpty(img)) {
                                    item.pics.add(img);
                                }
                            }
                        }

                        // The item passes through its JSON text from toString, so any field that
                        // toString leaves out never reaches FeedItem.
                        FeedHelper.FeedItem feedItem = new FeedHelper.FeedItem(item.toString());
                        itemList.add(new FeedAdItem(17, feedItem));
                    }
                } catch (Exception e) {}

            }
        } catch (Exception e1) {}

        return itemList;
    }

    /**
     * Holds one parsed entry, and is used here only to produce the JSON text that
     * FeedHelper.FeedItem is built from.
     */
    static class FeedTopItem {
        public String feed_id;
        public String extraInfo2;
        public String extraInfo3;
        public String id;
        public String tags;
        public String extraInfo1;
        public String subItems;
        public String actors;
        public String startProtocol;  // url跳转协议
        public String sourceFrom;
        public String appName = "";
        public String reserved = "";
        public String packageName = "";
        public String url = "";
        public String infos = "";
        public String uri = "";
        public boolean isVideo = false;
        public boolean isLongVideo = false;
        public String title = "";
        public String content = "";
        public String author = "";
        public String author_pic = "";
        public String update_time = "";
        public String newest_episode = "";
        public String all_episode = "";
        public String duration = "";
        public String score = "";
        public ArrayList<String> pics = new ArrayList<>();  // 小图
        public ArrayList<String> multi_pics = new ArrayList<>(); // 组图
        public boolean isVertical = false;  // 视频是否为竖版
        public String applet_id = "";
        public String applet_path = "";
        public int videoPlayTag = 0;
        public String feedType = "";
        /**
         * parseTopFeeds later overwrites appName with the entry's source field.
         */
        public FeedTopItem(String packageName, String appName) {
            this.appName = appName;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            // org.json drops a key whose put value is null, so unset fields such as actors, tags
            // or subItems are missing from the text rather than null.
            String json = "";
            try {
                JSONObject obj = new JSONObject();
                obj.put("feed_id", feed_id);
                obj.put("package_name", packageName);
                obj.put("app_name", appName);
                obj.put("id", id);
                obj.put("title", title);
                obj.put("content", content);
                obj.put("uri", uri);
                obj.put("url", url);
                obj.put("is_vertical", isVertical);
                obj.put("is_video", isVideo);
                obj.put("is_long_video", isLongVideo);
                obj.put("author", author);
                obj.put("author_pic", author_pic);
                obj.put("update_time", update_time);
                obj.put("newest_episode", newest_episode);
                obj.put("all_episode", all_episode);
                obj.put("duration", duration);
                obj.put("score", score);
                obj.put("infos", infos);
                obj.put("actors", actors);
                obj.put("tags", tags);

                JSONArray imgArr = new JSONArray();
                for (int index = 0; index < pics.size(); index++) {
                    imgArr.put(pics.get(index));
                }
                obj.put("pics", imgArr);

                JSONArray multiArr = new JSONArray();
                for (int index = 0; index < multi_pics.size(); index++) {
                    multiArr.put(multi_pics.get(index));
                }
                obj.put("multi_pics", multiArr);

                obj.put("sub_items", subItems);
                obj.put("source_from", sourceFrom);
                obj.put("start_protocal", startProtocol);

                obj.put("extraInfo1", extraInfo1);
                obj.put("extraInfo2", extraInfo2);
                obj.put("extraInfo3", extraInfo3);

                obj.put("applet_path", applet_path);
                obj.put("applet_id", applet_id);
                obj.put("videoPlayTag", videoPlayTag);

                obj.put("feed_type", feedType);
                // If any put fails, the empty string is returned and passed on to FeedItem.
                json = obj.toString();
            } catch (Exception exception) {
            }
            return json;
        }
    }
}
