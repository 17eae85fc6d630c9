package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.AppBoxWebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedHelper {
    private static Context appContext = null;
    private static ArrayList<String> usePackages = new ArrayList<>();
    private static ArrayList<String> downloadPackages = new ArrayList<>();
    private static PrivacyMaskPlugin feedLoader;
    private static boolean configLoaded = false;
    private static volatile boolean initialized = false;
    private static int updateFrequency = 0;
    private static int updateCount = 0;
    private static HashMap<String, Integer> packageUpdateCounts = new HashMap<>();
    final static String feedDir = "/data/data/c.l.a" + File.separator + "AppBox_Feed";
    static ArrayList<String> feedPackageList = new ArrayList<>();

    // 这里是缓存文件的保存工作
    private static Thread cacheThread;
    private static ArrayList<String> backActivities = new ArrayList<>();
    private static LinkedHashMap<String, FeedAppConfig> feedApps = new LinkedHashMap<>();
    static AtomicBoolean configRequesting = new AtomicBoolean(false);
    static long lastCacheTime = 0;
    static ArrayList<FeedItem> cachedItems = new ArrayList<>();

    public static ArrayList<FeedItem> getNext(int userCount, boolean dataIsEmpty) {
        updateFrequency++;
        ArrayList<String> data = DynamicFeedLoader.getInstance().getNextFeeds(userCount);
        String nextMessage = "getNext toString=" + data.toString() + "  dataIsEmpty=" + dataIsEmpty;
        final ArrayList<FeedItem> feedDataItems = new ArrayList<>();
        if (dataIsEmpty && data.size() == 0 && cachedItems.size() > 0) {
            feedDataItems.addAll(cachedItems);
            cachedItems.clear();
            return feedDataItems;
        }
        final PackageManager pm = AppBoxApplication.getRootContext().getPackageManager();
        feedPackageList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            final FeedItem fi = new FeedItem(data.get(i));
            feedDataItems.add(fi);
            updateCount++;
            if (!packageUpdateCounts.containsKey(fi.packageName)) {
                packageUpdateCounts.put(fi.packageName, 0);
            }
            packageUpdateCounts.put(fi.packageName, packageUpdateCounts.get(fi.packageName) + 1);

            if (!feedPackageList.contains(fi.packageName)) {
                feedPackageList.add(fi.packageName);
            }
        }
        String packageListMessage = "FeedHelper feedPackageList " + feedPackageList.toString();
        for (int i = 0; i < feedPackageList.size(); i++) {
            try {
                String packageName = feedPackageList.get(i);
                if (null == packageName || !PluginManager.getInstance().isPluginInstalled(packageName)) {
                    continue;
                }
                if (StringUtils.isDifferent(packageName, "com.ss.android.article.news") && StringUtils.isDifferent(packageName, "com.qiyi.video") && StringUtils.isDifferent(packageName, "com.sina.weibo")) {
                    continue;
                }
                Intent intent= pm.getLaunchIntentForPackage(packageName);
                ActivityInfo info = intent.resolveActivityInfo(pm, 0);
                boolean miniProcessAlive = false;
                for (PluginManager.PluginInfo pluginInfo : PluginManager.getInstance().getPluginComponents(packageName)) {
                    if (info.processName != null && info.processName.contains(packageName)) {
                        miniProcessAlive = true;
                        break;
                    }
                }
                if (!miniProcessAlive) {
                    try {
                        PackageInfo packageInfo = PluginManager.getInstance().getPluginPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            PluginLaunchManager.getInstance().bindPluginProcess(AppBoxApplication.getAppContext(), packageInfo.packageName, packageInfo.applicationInfo.publicSourceDir, true);
                            break;
                        }
                    } catch (Exception e) {
                        String errorMessage = "FeedHelper1 e=" + e.toString();
                    }
                }
            } catch (Exception e) {
                String errorMessage = "FeedHelper2 e=" + e.toString();
            }
        }


        if (feedDataItems != null && feedDataItems.size() > 0) {
            final List feedCacheData = (ArrayList) feedDataItems.clone();
            //保存数据
            final Context context = AppBoxApplication.getRootContext();
            if (context != null && feedCacheData != null && feedCacheData.size() > 0) {
                final File cachePath = context.getCacheDir();
                if (cacheThread == null || !cacheThread.isAlive()) {
                    cacheThread = new Thread(new SaveCacheRunnable(feedCacheData, cachePath));
                    cacheThread.start();
                }
            }
        }
        return feedDataItems;
    }

    public static void init(final Context context) {
        if (initialized) return;
        initialized = true;

        DynamicFeedLoader.getInstance().setLogEnable(false, SharedPrefs.getBoolean2("file_user_data","feed_use_test_server", false));
        StatsReporter.report("feed_init_start", "c.l.a", "");
        appContext = context;
        feedLoader = new PrivacyMaskPlugin(context);

        //初始化缓存数据
        final Context cacheContext = context;
        if (cacheContext != null && (cacheThread == null || !cacheThread.isAlive() )) {
            final File cachePath = cacheContext.getCacheDir();
            cacheThread = new Thread(new InitCacheRunnable(cachePath));
            cacheThread.start();
        }
        //初始化包名配置信息
        final Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Integer> packageMap = getAllPackages();
                    HashMap<String, Integer> enabledPackageCodes = new HashMap<>();
                    try {
                        enabledPackageCodes = getEnabledPackageCodes();
                    } catch (Exception e) {
                    }
                    if (!PluginManager.getInstance().isPluginServiceRunning()){
                        PluginManager.getInstance().setWaitTimeout(0);
                    }
                    for (String packageName : packageMap.keySet()) {
                        int versionCode = packageMap.get(packageName);
                        if (PluginManager.getInstance().isPluginInstalled(packageName)
                                && PluginManager.getInstance().getPluginPackageInfo(packageName, 0) != null
                                && PluginManager.getInstance().getPluginPackageInfo(packageName, 0).versionCode >= versionCode) {
                            DynamicFeedLoader.getInstance().initFeed(appContext, packageName,
                                    PluginManager.getInstance().getPluginPackageInfo(packageName, 0).versionName,
                                    PluginManager.getInstance().getPluginPackageInfo(packageName, 0).versionCode + "",
                                    feedLoader.maskAndroidId(packageName, 0, GlobalConfig.getInstance().getAndroidId()),
                                    feedLoader.maskImei(packageName, 0, GlobalConfig.getInstance().getImei()),
                                    feedLoader.maskValue(packageName, 0, GlobalConfig.getInstance().getMacAddress2()),
                                    feedLoader.maskValue(packageName, 0, GlobalConfig.getInstance().getInterfaceMac()),
                                    isPreinstalled(packageName));
                            usePackages.add(packageName);
                        } else if (!AdPluginNotifier.isForcedOrNormal(packageName)) {
                            downloadPackages.add(packageName);
                        }
                    }
                    // 可用的包不多于一个时，用开启本地web的包补充
                    if (usePackages.size() <= 1) {
                        for (String packageName : packageMap.keySet()) {
                            int versionCode = packageMap.get(packageName);
                            if ((!PluginManager.getInstance().isPluginInstalled(packageName)
                                    || PluginManager.getInstance().getPluginPackageInfo(packageName, 0) == null
                                    || PluginManager.getInstance().getPluginPackageInfo(packageName, 0).versionCode < versionCode)
                                    && enabledPackageCodes.containsKey(packageName)) {
                                DynamicFeedLoader.getInstance().initFeed(appContext, packageName,
                                        "", "",
                                        feedLoader.maskAndroidId(packageName, 0, GlobalConfig.getInstance().getAndroidId()),
                                        feedLoader.maskImei(packageName, 0, GlobalConfig.getInstance().getImei()),
                                        feedLoader.maskValue(packageName, 0, GlobalConfig.getInstance().getMacAddress2()),
                                        feedLoader.maskValue(packageName, 0, GlobalConfig.getInstance().getInterfaceMac()),
                                        isPreinstalled(packageName));
                                usePackages.add(packageName);
                            }
                        }
                    }
                    HashMap<String, String> extendsMap = new HashMap<>();
                    extendsMap.put("use_package_count", usePackages.size() + "");
                    StatsReporter.reportEventAll("feed_init_success", "c.l.a", "", extendsMap);
                } catch (Exception e) {
                    HashMap<String, String> extendsMap = new HashMap<>();
                    extendsMap.put("use_package_count", usePackages.size() + "");
                    StatsReporter.reportEventAll("feed_init_fail", "c.l.a", "", extendsMap);
                }
                //保存可用包的数量
                String usePackageMessage = "usePackage size=" + usePackages.size() + "  toString=" + usePackages.toString();
                int useCount = usePackages.size();
                try {
                    SharedPreferences sp = AppBoxApplication.getRootContext().getSharedPreferences("feed", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("usePackage",  useCount);
                    editor.commit();
                } catch (Exception e) {
                }

                //需要下发的包
                if (NetworkUtils.isNetworkAvailable(AppBoxApplication.getRootContext())) {
                    String downloadSizeMessage = "FeedAutoInstall needDownload list size = " + downloadPackages.size();
                    if (downloadPackages.size() <= 0) {
                        File feedFile = new File(feedDir);
                        if (feedFile.exists()) {
                            feedFile.delete();
                        }
                    } else {
                        final String needDownloadPackage = downloadPackages.get(0);
                        ApiClient.getInstance().api.findSearchApk(needDownloadPackage, "baidu", "feed").enqueue(new AutoInstallCallback());
                    }
                }

                DynamicFeedLoader.getInstance().loadData(appContext, buildCommParam());
            }
        };

        //后台配置包名和返回activity
        if (backActivities.size() <= 0 || feedApps.size() <= 0) {
            if (!configRequesting.get()) {
                configRequesting.set(true);
                (SharedPrefs.getBoolean2("file_user_data","feed_use_test_server", false) ? ApiClient.getInstance().api.getTestConfig(): ApiClient.getInstance().api.getConfig())
                        .enqueue(new FeedConfigCallback(initRunnable));
            }
        } else if (initRunnable != null) {
            initRunnable.run();
        }
    }

    /***
     * 打开feed条目：优先以插件启动，失败时用webview打开。
     */
    public static void launchFeedItem(final Context context, final FeedHelper.FeedItem item) {
        boolean launchSuccess = false;
        if (AppListManager.getInstance().getCategoryNames().size() == 0 || AppListManager.getInstance().getAppsByCategory().size() == 0) {
            Toast.makeText(context, "初始化中，请稍后..", Toast.LENGTH_SHORT).show();
            return;
        }
        if (item != null && "web".equals(item.startProtocol)) {
            launchWebview(context, item.uri, item.packageName, item.feedId);
            return;
        }
        if (!PluginManager.getInstance().isPluginServiceRunning()){
            PluginManager.getInstance().setWaitTimeout(0);
        }
        PluginState.pluginOpened = true;
        PluginState.feedPackageName = item.packageName;
        //尝试启动插件
        try {
            final FeedAppConfig feedAppConfig = FeedHelper.feedApps.get(item.packageName);
            int versionCode = 0;
            if (feedAppConfig != null) {
                versionCode = feedAppConfig.localMinVersionCode;
            } else {
                versionCode = DynamicFeedLoader.getInstance().getPackages().get(item.packageName);
            }
            if (PluginManager.getInstance().getPluginPackageInfo(item.packageName, 0).versionCode >= versionCode) {
                launchSuccess = DynamicFeedLoader.getInstance().launchPlugin(context, item.rawJson);
                if (launchSuccess) {
                    //上报统计
                    final Map<String, String> extendsMap = new HashMap<String, String>();
                    extendsMap.put("from", "feed");
                    extendsMap.put("feed_id", item.feedId);
                    StatsReporter.reportEventAll("start_launch_plugin", item.packageName, null, extendsMap);
                    StatsReporter.reportCrash("real_launch_plugin", item.packageName);
                    return;
                }
            }
        } catch (Exception e) {
        }
        //打开失败尝试用webview打开
        if (!launchSuccess && StringUtils.isNotEmpty(item.url)) {
            launchWebview(context, item.url, item.packageName, item.feedId);
        }
    }

    private static void launchWebview(Context context, String url, String packageName, String feedId) {
        if (!TextUtils.isEmpty(url)) {
            final Intent intent = new Intent(AppBoxApplication.getRootContext(), AppBoxWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            intent.putExtra("from", "feed");
            intent.putExtra("packageName", packageName);
            //上报统计
            final Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("from", "feed");
            eventMap.put("feed_id", feedId);
            StatsReporter.reportEventAll("start_launch_webview", packageName, null, eventMap);
            AppBoxApplication.getRootContext().startActivity(intent);
        } else {
            Toast.makeText(context, "url is empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 统计上报添加数据
     */
    public static void addUpdateStats(JSONObject info) {
        if (updateFrequency > 0) {
            int tempFrequency = updateFrequency;
            int tempUpdateCount = updateCount;
            HashMap<String, Integer> tempMap = packageUpdateCounts;
            updateFrequency = 0;
            updateCount = 0;
            packageUpdateCounts = new HashMap<>();
            try {
                info.put("feed_app_count", usePackages.size() + "");
                info.put("feed_update_frequency", tempFrequency + "");
                info.put("feed_update_count", tempUpdateCount + "");
                info.put("feed_update_count_map", tempMap.toString() + "");
            } catch (Exception e) {
                //donothing
            }
        }
    }

    public static boolean isEnabled() {
        return true;
    }

    public static HashMap<String, Integer> getAllPackages() {
        String sizeMessage = "getAllPackages FeedMaps size=" + feedApps.size();
        if (feedApps.size() > 0) {
            HashMap<String, Integer> packageMap = new LinkedHashMap<>();
            Iterator<Map.Entry<String, FeedAppConfig>> iter = feedApps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, FeedAppConfig> entry = iter.next();
                String key = entry.getKey();
                FeedAppConfig config = entry.getValue();
                packageMap.put(key, config.localMinVersionCode);
            }
            return packageMap;
        } else {
            return DynamicFeedLoader.getInstance().getPackages();
        }
    }

    static void uploadCommParams(Context context) {
        if (initialized) {
            DynamicFeedLoader.getInstance().setParams(context, buildCommParam());
        }
    }

    /**
     * 获取返回指定的activity
     */
    public static ArrayList<String> getFeedInterceptActivity() {
        String activitiesMessage = "getFeedInterceptActivity  size=" + backActivities.size() + "   toString=" + backActivities.toString();
        ArrayList<String> result = new ArrayList<>();
        if (backActivities.size() > 0) {
            result.addAll(backActivities);
        } else {
            result.addAll(DynamicFeedLoader.getInstance().getFeedInterceptActivityNames());
        }
        return result;
    }

    private static boolean isPreinstalled(String packageName) {
        return DynamicFeedLoader.getInstance().getLocalFeedEnabledApps().containsKey(packageName);
    }

    static boolean parseConfig(String jsonContent) {
        boolean dataEnable = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            JSONArray jsonArray = jsonObject.optJSONArray("back_activities");
            if (jsonArray != null) {
                backActivities.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String activity = jsonArray.optString(i);
                    backActivities.add(activity);
                }
            }

            JSONArray infoJson = jsonObject.optJSONArray("feed_apps");
            if (infoJson != null) {
                final int count = infoJson.length();
                feedApps.clear();
                List<FeedAppConfig> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    JSONObject item = infoJson.optJSONObject(i);
                    int versionCode = Integer.valueOf(item.optString("local_min_version_code", "0"));
                    FeedAppConfig config = new FeedAppConfig(item.optString("package_name"), item.optBoolean("local_web_enabled"), item.optInt("preinstall_order"), versionCode);
                    list.add(config);
                }
                //按预安装顺序排序
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object o2) {
                        return compareOrder((FeedAppConfig) lhs, (FeedAppConfig) o2);
                    }

                    public int compareOrder(FeedAppConfig left, FeedAppConfig right) {
                        int l = left.preinstallOrder;
                        int r = right.preinstallOrder;
                        return l > r ? 1 : l < r ? -1 : 0;
                    }
                });
                for (FeedAppConfig config : list) {
                    FeedHelper.feedApps.put(config.packageName, config);
                }
            }
            if (backActivities.size() > 0 && FeedHelper.feedApps.size() > 0) {
                dataEnable = true;
            }
        } catch (Exception e) {
            String errorMessage = "get feed config OnFailed result=" + e.getMessage();
        }
        return dataEnable;
    }

    private static HashMap<String, Integer> getEnabledPackageCodes() {
        if (feedApps.size() > 0) {
            HashMap<String, Integer> packageMap = new HashMap<>();
            Iterator<Map.Entry<String, FeedAppConfig>> iter = FeedHelper.feedApps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, FeedAppConfig> entry = iter.next();
                String key = entry.getKey();
                FeedAppConfig config = entry.getValue();
                if (config.localWebEnabled) {
                    packageMap.put(key, config.localMinVersionCode);
                }
            }
            return packageMap;
        } else {
            return DynamicFeedLoader.getInstance().getWebviewPackages();
        }
    }

    private static String buildCommParam() {
        StringBuilder param = new StringBuilder();
        String commRequestUrl = DynamicFeedLoader.getInstance().getCommRequestUrl();
        String et = (System.currentTimeMillis() / 1000 + 300) + "";
        String nonceStr = UUID.randomUUID().toString();
        param.append("version_name=").append(GlobalConfig.getInstance().getVersionName()).append("&").append("device_id=").append(GlobalConfig.getInstance().getUuid()).append("&").append("channel_name=").append(GlobalConfig.getInstance().getChannel()).append("&").append("et=").append(et).append("&").append("user_id=").append(UserManager.getInstance().getUserId()).append("&").append("yid=").append(UserManager.getInstance().getYid()).append("&").append("nonce_str=").append(nonceStr).append("&").append("sign=").append(GlobalConfig.getInstance().generateToken(commRequestUrl, et, nonceStr));
        return param.toString();
    }

    public static class FeedItem {
        public String rawJson = "";
        public String appName = "";
        public String packageName = "";
        public String url = "";
        public boolean isVertical = false;
        public boolean isVideo = false;
        public boolean isLongVideo = false;
        public String feedId;
        public String id;
        public String title = "";
        public String content = "";
        public String uri = "";
        public String author = "";
        public String authorPic = "";
        public String updateTime = "";
        public String newestEpisode = "";
        public String allEpisode = "";
        public String duration = "";
        public String score = "";
        public String infos = "";
        public String actors;
        public String tags;
        public String sourceFrom;
        public ArrayList<String> pics = new ArrayList<>();
        public ArrayList<FeedItem> subItems;
        public String startProtocol;

        public FeedItem(String json) {
            rawJson = json;
            try {
                JSONObject param = new JSONObject(json);
                feedId = param.optString("feed_id");
                packageName = param.getString("package_name");
                appName = param.optString("app_name", "");
                if (TextUtils.isEmpty(appName)) {
                    appName = param.optString("apk_name", "");
                }
                id = param.optString("id", "");
                title = param.optString("title", "");
                content = param.optString("content", "");
                if (TextUtils.isEmpty(content)) {
                    content = param.optString("description");
                }
                uri = param.optString("uri", "");
                if (TextUtils.isEmpty(uri)) {
                    uri = param.optString("start_uri", "");
                }
                url = param.optString("url", "");
                isVertical = param.optBoolean("is_vertical", false);
                isVideo = param.optBoolean("is_video", false);
                isLongVideo = param.optBoolean("is_long_video", false);
                author = param.optString("author", "");
                authorPic = param.optString("author_pic", "");
                updateTime = param.optString("update_time", "");
                newestEpisode = param.optString("newest_episode", "");
                allEpisode = param.optString("all_episode", "");
                duration = param.optString("duration", "");
                score = param.optString("score", "");
                infos = param.optString("infos", "");
                actors = param.optString("actors");
                startProtocol = param.optString("start_protocal");
                parseSubItems(param.optString("sub_items"));
                startProtocol = param.optString("start_protocal");
                sourceFrom = param.optString("source_from");
                tags = param.optString("tags");

                JSONArray picJson = param.optJSONArray("pics");
                if (picJson != null) {
                    for (int j = 0; j < picJson.length(); j++) {
                        pics.add(picJson.getString(j));
                    }
                }
            } catch (Exception e) {

            }
        }

        public static String toJson(FeedItem item) {
            String json = "";
            try {
                final JSONObject obj = new JSONObject();
                obj.put("feed_id", item.feedId);
                obj.put("package_name", item.packageName);
                obj.put("app_name", item.appName);
                obj.put("id", item.id);
                obj.put("title", item.title);
                obj.put("content", item.content);
                obj.put("uri", item.uri);
                obj.put("url", item.url);
                obj.put("is_vertical", item.isVertical);
                obj.put("is_video", item.isVideo);
                obj.put("is_long_video", item.isLongVideo);
                obj.put("author", item.author);
                obj.put("author_pic", item.authorPic);
                obj.put("update_time", item.updateTime);
                obj.put("newest_episode", item.newestEpisode);
                obj.put("all_episode", item.allEpisode);
                obj.put("duration", item.duration);
                obj.put("score", item.score);
                obj.put("infos", item.infos);
                obj.put("actors", item.actors);
                obj.put("tags", item.tags);

                final JSONArray picJOSN = new JSONArray();
                for (int j = 0; j < item.pics.size(); j++) {
                    picJOSN.put(item.pics.get(j));
                }
                obj.put("pics", picJOSN);
                obj.put("sub_items", toJsonArray(item.subItems));
                obj.put("start_protocal", item.startProtocol);

                json = obj.toString();
            } catch (Exception e) {

            }
            return json;
        }

        public static String toJsonArray(ArrayList<FeedItem> mSubItems) {
            try {
                if (mSubItems != null) {
                    JSONArray sub_items = new JSONArray();
                    for (FeedItem tmp : mSubItems) {
                        sub_items.put(toJson(tmp));
                    }
                    return sub_items.toString();
                }
            } catch (Exception e) {

            }
            return "";
        }

        private void parseSubItems(String subItemsJson) {
            if (!TextUtils.isEmpty(subItemsJson)) {
                try {
                    JSONArray picJson = new JSONArray(subItemsJson);
                    subItems = new ArrayList<>();
                    for (int i = 0; i < picJson.length(); i++) {
                        JSONObject subJson = new JSONObject(picJson.getString(i));
                        if (subJson.has("pics")) {
                            FeedHelper.FeedItem item = new FeedHelper.FeedItem(subJson.toString());
                            subItems.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class FeedAppConfig {
        public String packageName;
        public boolean localWebEnabled;
        public int preinstallOrder;
        public int localMinVersionCode;

        public FeedAppConfig(String packageName, boolean localWebEnabled, int preinstallOrder, int localMinVersionCode) {
            this.packageName = packageName;
            this.localWebEnabled = localWebEnabled;
            this.preinstallOrder = preinstallOrder;
            this.localMinVersionCode = localMinVersionCode;
        }
    }
}
