package IxdaLor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Source of the news feed items. The news lists are fetched from the news URLs of ApiUrls in the
 * background and queued as the raw JSON of each item; getNextFeeds and the channel getters hand
 * out the next ones. Plugin packages announced by FeedHelper are only recorded.
 */
public class DynamicFeedLoader {
    private static final int CHANNEL_PAGE_SIZE = 10;
    private static DynamicFeedLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final LinkedList<String> newsQueue = new LinkedList<>();
    private final HashMap<String, LinkedList<String>> channelQueues = new HashMap<>();
    private final HashMap<String, Boolean> channelShortVideo = new HashMap<>();
    private final HashMap<String, Integer> packages = new HashMap<>();
    private final HashMap<String, Integer> localFeedEnabledApps = new HashMap<>();
    private final HashMap<String, String> installedPlugins = new HashMap<>();
    private final ArrayList<String> newsConfigPackages = new ArrayList<>();
    private String params = "";
    private String serviceStatus = "0";
    private Context context;

    public static synchronized DynamicFeedLoader getInstance() {
        if (instance == null) {
            instance = new DynamicFeedLoader();
        }
        return instance;
    }

    public void setLogEnable(boolean enable, String testServer) {
    }

    public void setLogEnable(boolean enable, boolean useTestServer) {
    }

    public String getCommRequestUrl() {
        return ApiUrls.NEWS_LIST_URL;
    }

    public String getFeedNewsRequestUrl() {
        return ApiUrls.NEWS_LIST_URL;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setParams(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public void initPackage(Context context, String packageName, String versionName, String versionCode,
                            String imei, String androidId, String mac, String serial, boolean cached) {
        this.context = context;
        synchronized (packages) {
            packages.put(packageName, versionCode.length() > 0 ? Integer.parseInt(versionCode) : 0);
            if (cached) {
                localFeedEnabledApps.put(packageName, packages.get(packageName));
            }
        }
    }

    public void initFeed(Context context, String packageName, String versionName, String versionCode,
                         String androidId, String imei, String mac, String interfaceMac, boolean preinstalled) {
        initPackage(context, packageName, versionName, versionCode, imei, androidId, mac, interfaceMac, preinstalled);
    }

    public HashMap<String, Integer> getPackages() {
        synchronized (packages) {
            return new HashMap<>(packages);
        }
    }

    public HashMap<String, Integer> getWebviewPackages() {
        return getPackages();
    }

    public HashMap<String, Integer> getLocalFeedEnabledApps() {
        synchronized (packages) {
            return new HashMap<>(localFeedEnabledApps);
        }
    }

    public void setInstallPlugin(Context context, HashMap<String, String> plugins) {
        synchronized (installedPlugins) {
            installedPlugins.clear();
            installedPlugins.putAll(plugins);
        }
    }

    public void setNewsConfigPackageList(Context context, List<String> packageNames) {
        synchronized (newsConfigPackages) {
            newsConfigPackages.clear();
            newsConfigPackages.addAll(packageNames);
        }
    }

    public List<String> getFeedNotInterceptPackageNames() {
        synchronized (newsConfigPackages) {
            return new ArrayList<>(newsConfigPackages);
        }
    }

    public ArrayList<String> getFeedInterceptActivityNames() {
        return new ArrayList<>();
    }

    /**
     * Opens the item in its plugin: its start uri by the item's protocol, or without one the
     * plugin itself. Without the plugin in the box the caller falls back to the item's web page.
     */
    public boolean launchPlugin(Context context, String item) {
        c.l.a.presenters.FeedHelper.FeedItem feedItem = new c.l.a.presenters.FeedHelper.FeedItem(item);
        if (PluginManager2.getInstance().getPluginPackageInfo(feedItem.package_name, 0) == null) {
            return false;
        }
        if (feedItem.uri.length() > 0) {
            PluginLaunchManager.startByProtocol(context, feedItem.start_protocal, feedItem.uri);
        } else {
            PluginLaunchManager.launchPlugin(context, feedItem.package_name, feedItem.apkName, "", "", "", "", "", "feed", 0, -1D);
        }
        return true;
    }

    public void trackNewsEvent(Context context, String item, int type) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject object = new JSONObject(item);
            params.put("info_id", object.optString("id"));
            params.put("title", object.optString("title"));
        } catch (Exception e) {
            params.put("info_id", "");
        }
        EventTracker.onEvent(type == 1 ? "u_feed_news_show" : "u_feed_news_click", params);
    }

    public void loadData(Context context, String params) {
        initAndGetNewsData(context, params);
    }

    /**
     * Starts fetching a page of news of all channels in the background; the items are queued when
     * it arrives. The news API takes its own signed query, not the common parameters.
     */
    public void initAndGetNewsData(Context context, String params) {
        setParams(context, params);
        final String url = ApiUrls.getNewsListUrl(context, "", CHANNEL_PAGE_SIZE, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> items = fetch(url);
                synchronized (newsQueue) {
                    newsQueue.addAll(items);
                }
            }
        }).start();
    }

    public ArrayList<String> getNextFeeds(int size) {
        ArrayList<String> result = poll(newsQueue, size);
        if (newsQueue.size() < size && context != null) {
            initAndGetNewsData(context, params);
        }
        return result;
    }

    public ArrayList<String> getNewsNext(int size) {
        return getNextFeeds(size);
    }

    public void initAndGetWyylData(Context context, String channelTag, String params) {
        newWyylChannelService(context, channelTag, params, false);
    }

    /**
     * Registers a channel and fetches its first page in the background.
     */
    public void newWyylChannelService(final Context context, final String channelTag, String params, boolean shortVideo) {
        this.context = context;
        synchronized (channelQueues) {
            if (!channelQueues.containsKey(channelTag)) {
                channelQueues.put(channelTag, new LinkedList<String>());
            }
            channelShortVideo.put(channelTag, shortVideo);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchChannel(channelTag);
            }
        }).start();
    }

    /**
     * Hands out the next queued items of a channel, fetching a page first when the queue is short.
     * A home reload drops what was queued and starts the channel afresh. Runs off the main thread.
     */
    public ArrayList<String> getWyylChannelData(String channelTag, boolean isHomeReLoad, int size) {
        LinkedList<String> queue;
        synchronized (channelQueues) {
            queue = channelQueues.get(channelTag);
            if (queue == null) {
                queue = new LinkedList<>();
                channelQueues.put(channelTag, queue);
            }
        }
        if (isHomeReLoad) {
            synchronized (queue) {
                queue.clear();
            }
        }
        if (queue.size() < size) {
            fetchChannel(channelTag);
        }
        return poll(queue, size);
    }

    private void fetchChannel(String channelTag) {
        if (context == null) {
            return;
        }
        Boolean shortVideo = channelShortVideo.get(channelTag);
        List<String> items = fetch(ApiUrls.getNewsListUrl(context, channelTag, CHANNEL_PAGE_SIZE,
                shortVideo != null && shortVideo ? 1 : 0));
        LinkedList<String> queue;
        synchronized (channelQueues) {
            queue = channelQueues.get(channelTag);
        }
        if (queue != null) {
            synchronized (queue) {
                queue.addAll(items);
            }
        }
    }

    private static ArrayList<String> poll(LinkedList<String> queue, int size) {
        ArrayList<String> result = new ArrayList<>();
        synchronized (queue) {
            while (result.size() < size && !queue.isEmpty()) {
                result.add(queue.removeFirst());
            }
        }
        return result;
    }

    /**
     * The items of a news list answer ("data" with "infos"), each rewritten into the keys that
     * FeedHelper.FeedItem reads.
     */
    List<String> fetch(String url) {
        List<String> items = new ArrayList<>();
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            String body = response.body() != null ? response.body().string() : "";
            response.close();
            JSONObject data = new JSONObject(body).optJSONObject("data");
            JSONArray infos = data == null ? null : data.optJSONArray("infos");
            for (int i = 0; infos != null && i < infos.length(); i++) {
                items.add(toFeedItem(infos.getJSONObject(i)).toString());
            }
            serviceStatus = "1";
        } catch (Exception e) {
            serviceStatus = "2";
        }
        return items;
    }

    private JSONObject toFeedItem(JSONObject info) throws Exception {
        JSONObject item = new JSONObject();
        String infoType = info.optString("infoType");
        item.put("id", info.optString("infoId"));
        item.put("feed_id", info.optString("recId"));
        item.put("title", info.optString("title"));
        item.put("content", info.optString("summary"));
        item.put("update_time", info.optString("publishTime"));
        item.put("app_name", info.optString("source"));
        item.put("package_name", "com.wyyl.cla");
        item.put("start_protocal", "web");
        item.put("extraInfo1", info.optString("channelTag"));
        // A row naming a mini app opens it (FeedHelper.launchFeedItem) instead of a web page.
        item.put("applet_id", info.optString("appletId"));
        item.put("applet_path", info.optString("appletPath"));
        item.put("is_video", "video".equals(infoType));
        item.put("is_long_video", "video".equals(infoType) && info.optInt("imgType") == 2);
        item.put("url", ApiUrls.getH5DetailUrl(context, info.optString("channelTag"), "", info.optString("infoId"),
                info.optString("algInfo"), infoType, info.optString("producer"), info.optString("recId"),
                info.optString("source"), ""));
        JSONArray pics = new JSONArray();
        JSONArray thumbnails = info.optJSONArray("thumbnails");
        for (int i = 0; thumbnails != null && i < thumbnails.length(); i++) {
            pics.put(thumbnails.getJSONObject(i).optString("url"));
        }
        item.put("pics", pics);
        return item;
    }
}
