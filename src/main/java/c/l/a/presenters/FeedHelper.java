/*
 * Coordinates a content feed built from plugin packages: it fetches a remote feed configuration,
 * parses it into per-package settings, and then, on a background thread, registers each usable
 * installed plugin (or web-capable fallback package) with DynamicFeedLoader before starting the
 * first data load. Pages of feed JSON are later pulled through getNextFeeds and its siblings,
 * turned into FeedItem objects and counted for statistics, and the latest page is saved to a cache
 * file that loadFeedDataFromCache reads back for a quick first screen. launchFeedItem routes a
 * tapped item to a native detail page, a mini app, a web view or the plugin itself, starting
 * reward reading sessions along the way. All state is static and shared across callers, and
 * initFeed has to run first so that the context, the parameter helper and the configuration exist.
 */
package c.l.a.presenters;

import IxdaLor.ApiClient;
import IxdaLor.AdFlags;
import IxdaLor.AliveHelper;
import IxdaLor.AppConfigManager;
import IxdaLor.CloudControl;
import IxdaLor.DynamicFeedLoader;
import IxdaLor.EventTracker;
import IxdaLor.FeedDetailLauncher;
import IxdaLor.FileUtils;
import IxdaLor.NewsFeedFragment;
import IxdaLor.PluginBaseInfoManager;
import IxdaLor.AdPluginNotifier;
import IxdaLor.PluginLaunchManager;
import IxdaLor.PluginManager2;
import IxdaLor.PriorityThreadFactory;
import IxdaLor.PrivacyMaskPlugin;
import IxdaLor.ProcessWaiter;
import IxdaLor.ReadTimeManager;
import IxdaLor.ResponseCallback;
import IxdaLor.RewardManager;
import IxdaLor.RewardVideoManager;
import IxdaLor.SharedPrefs;
import IxdaLor.StatParamsBuilder;
import IxdaLor.StatisticsReporter;
import IxdaLor.StringUtils;
import IxdaLor.TabConfig;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;
import IxdaLor.WeAppLaunchActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.feed.wyyl.FeedVideoDetailActivity;
import c.l.a.feed.wyyl.FeedWyylRecommendView;
import c.l.a.utils.GlobalConfig;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.views.FeedStartPluginActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed相关功能帮助类
 */
public class FeedHelper {
    // 参数帮助类
    private static PrivacyMaskPlugin pluginParamHelper;
    // 已加载数据的 feed 数据包
    static private ArrayList<String> usedPackages = new ArrayList<>();
    // 需要下载数据但又没有包的 feedDataPackage 的列表
    static private ArrayList<String> needDownloadPackages = new ArrayList<>();
    static private boolean pendingFlag = false;
    /**
     * 是否已开始初始化
     */
    static private volatile boolean initStarted = false;

    /**
     * feedLaunched is set by every launch path that opens content. resetFeedState clears most of
     * the flags below but leaves feedLaunched, feedEnabled and feedFlagG untouched, so they keep
     * their values across a reset.
     */
    public static boolean feedLaunched = false;
    public static boolean feedDetailOpened = false;
    public static boolean feedFlagC = false;
    public static boolean ttzxOpened = false;
    public static boolean feedFlagE = false;
    public static boolean feedEnabled = true;
    public static boolean feedReady = false;
    public static boolean feedFlagH = false;
    public static boolean feedFlagG = false;
    public static String feedExtra = "";

    /**
     * These three counters accumulate between flushes: updateFrequency counts getNextFeeds calls,
     * updateCount counts parsed top-level items, and updateCountMap counts occurrences per package
     * name. appendUpdateStats reads them and then resets all three.
     */
    private static int updateFrequency = 0;
    private static int updateCount = 0;
    private static HashMap<String, Integer> updateCountMap = new HashMap<>();

    /**
     * 写入 feed 更新统计并清零
     *
     * @param statInfo
     */
    public static void appendUpdateStats(JSONObject statInfo) {
        // Writes only when getNextFeeds has run since the last flush. The counters are copied and
        // reset before any put, so counting restarts even if a put throws. Example: three calls
        // returning 5, 5 and 4 items give feed_update_frequency "3" and feed_update_count "14".
        if (updateFrequency > 0) {
            int frequency, count;
            HashMap countMap;
            frequency = updateFrequency;
            count = updateCount;
            countMap = updateCountMap;

            updateFrequency = 0;
            updateCount = 0;
            updateCountMap = new HashMap<>();

            try {
                // Every value is stored as a string. feed_app_count is the number of packages
                // registered during initFeed; unlike the counters, that list is never cleared
                // here.
                statInfo.put("feed_app_count", "" + usedPackages.size());
                statInfo.put("feed_update_frequency", "" + frequency);
                statInfo.put("feed_update_count", "" + count);
                statInfo.put("feed_update_count_map", "" + countMap.toString());
            } catch (Exception e) {
            }
        }
    }

    public static void resetFeedState() {
        // The read timer is stopped only when one of these four flags shows that content was
        // opened since the last reset.
        if (feedLaunched || feedDetailOpened || feedFlagE || feedFlagC) {
            ReadTimeManager.stopReadTimer(true);
        }
        TabConfig.hasKeyFirstHomePage();
        feedDetailOpened = false;
        feedFlagE = false;
        feedFlagC = false;
        ttzxOpened = false;
        feedReady = false;
        feedFlagH = false;
    }

    public static void clearFeedReady() {
        feedReady = false;
    }

    /**
     * 获取所有插件的最低版本号
     *
     * @return
     */
    public static HashMap<String, Integer> getLocalMinVersionCodes() {
        // Prefers the parsed configuration, whose insertion order parseFeedConfig sorted by
        // ascending preinstallOrder, so the returned map iterates in that order. The values are
        // minimum version codes, not orders. With no configuration parsed, it falls back to the
        // package map supplied by DynamicFeedLoader.
        String tag = "getAllPackages FeedMaps size=" + feedPackageConfigs.size();
        if (feedPackageConfigs.size() > 0) {
            Iterator<Map.Entry<String, FeedPackageConfig>> entrys = feedPackageConfigs.entrySet().iterator();
            LinkedHashMap<String, Integer> minVersions = new LinkedHashMap<>();
            while (entrys.hasNext()) {
                Map.Entry<String, FeedPackageConfig> entry = entrys.next();
                minVersions.put(entry.getKey(), entry.getValue().localMinVersionCode);
            }
            return minVersions;
        } else {
            return DynamicFeedLoader.getInstance().getPackages();
        }
    }

    public static HashMap<String, Integer> getPreinstallOrders() {
        // Unlike getLocalMinVersionCodes, there is no fallback here: with no parsed configuration
        // the result is an empty map.
        LinkedHashMap<String, Integer> preinstallOrders = new LinkedHashMap<>();
        if (feedPackageConfigs.size() > 0) {
            for (Map.Entry<String, FeedPackageConfig> entry : feedPackageConfigs.entrySet()) {
                preinstallOrders.put(entry.getKey(), entry.getValue().preinstallOrder);
            }
        }
        return preinstallOrders;
    }

    // 初始化进度标记
    public static String initStep = "0";

    /**
     * 初始化 feed 模块
     *
     * @param application
     */
    public static void initFeed(final Context application) {
        // Once the flag is set, any later call returns at once, so the configuration request and
        // the background registration run at most once per process.
        if (initStarted) return;
        initStarted = true;
        // initStep records how far initialization has progressed: "1" on entry, "2" before the
        // request, "3_1…" or "3_2…" in the success or failure callback, "4…" in the background
        // thread, and finally "4_3_" followed by the saved feed jar version.
        initStep = "1";
        String logMessage = "init---------------------------thread name=" + Thread.currentThread().getName();
        try {
            // An optional server address saved in preferences is handed to the loader with logging
            // off. Any exception is swallowed so that a preference problem cannot stop
            // initialization.
            String serverUrl = SharedPrefs.getString("file_user_data", "feed_test_server", "");
            DynamicFeedLoader.getInstance().setLogEnable(false, serverUrl);
        } catch (Exception e) {
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "0");
        // b_feed_init is reported three ways: status "0" here at the start, then "1" or "-1" from
        // the background thread together with the number of packages that were registered.
        EventTracker.onEvent("b_feed_init", params, false);
        // Both fields must be set before the request is queued, because the background thread
        // started from either callback uses appContext and pluginParamHelper.
        appContext = application;
        pluginParamHelper = new PrivacyMaskPlugin(application);
        final Runnable runnable;
        // The runnable is only created here. It is run from the configuration callback after
        // parsing, and it spawns its own thread so that the package checks and loader calls do not
        // block the callback thread.
        runnable = new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String tag1 = "realInit---------------------------thread name=" + Thread.currentThread().getName();
                            // Holds each configured package's minimum version code, iterated in
                            // preinstall order, so packages earlier in that order are registered
                            // first.
                            HashMap<String, Integer> preinstallOrderMap = getLocalMinVersionCodes();
                            HashMap<String, Integer> localEnabledPackages = new HashMap<>();
                            try{
                                // If the lookup throws, the empty map created above is kept, and
                                // the local-web fallback pass below then registers nothing.
                                localEnabledPackages = getLocalWebEnabledVersions();
                            }catch (Exception e){

                            }
                            initStep = "4";
                            // Waits through ProcessWaiter under the name "realInit" before any
                            // package is registered with the loader.
                            ProcessWaiter.waitFor("realInit", 0L);

                            initStep = "4_1";
                            // com.wyyl.cla 特殊处理，优先加载
                            if (wyylServiceEnable) {
                                // When the parsed configuration enabled the com.wyyl.cla service,
                                // it is initialized first with its channel tag and counted in
                                // usedPackages. This is why the fallback check below treats one
                                // registered package as "none usable".
                                DynamicFeedLoader.getInstance().initAndGetWyylData(appContext, wyylChannelTag, buildCommParams(""));
                                usedPackages.add("com.wyyl.cla");
                            }

                            // 如果插件已经安装，并且版本号不低于配置，则加载数据
                            for (String key : preinstallOrderMap.keySet()) {
                                // A package is registered with the loader only if it is installed
                                // as a plugin and its version code is at least the configured
                                // minimum. The identifiers passed are first run through the mask
                                // methods of PrivacyMaskPlugin, and the last argument tells the
                                // loader whether it already holds feed data for the package. The
                                // continue skips the download bookkeeping below.
                                int minVersionCode = preinstallOrderMap.get(key);
                                if (PluginManager2.getInstance().isPluginInstalled(key)) {
                                    if (PluginManager2.getInstance().getPackageInfo(key, 0) != null
                                            && PluginManager2.getInstance().getPackageInfo(key, 0).versionCode >= minVersionCode) {
                                        DynamicFeedLoader.getInstance().initPackage(appContext, key, PluginManager2.getInstance().getPackageInfo(key, 0).versionName, "" + PluginManager2.getInstance().getPackageInfo(key, 0).versionCode,
                                                pluginParamHelper.maskImei(key, 0, GlobalConfig.getInstance().getImei()),
                                                pluginParamHelper.maskAndroidId(key, 0, GlobalConfig.getInstance().getAndroidId()),
                                                pluginParamHelper.maskValue(key, 0, GlobalConfig.getInstance().getMacAddress()),
                                                pluginParamHelper.maskValue(key, 0, GlobalConfig.getInstance().getSerialNumber()),
                                                hasCachedPackage(key));
                                        usedPackages.add(key);
                                        continue;
                                    }
                                }
                                // 记录需要下载的插件，preinstallOrder 为 -1 的不下载
                                if (!AdPluginNotifier.isForcedOrNormal(key)) {
                                    // Packages that are missing or too old, and that
                                    // AdPluginNotifier does not report as forced or normal, are
                                    // queued for download. A configured preinstallOrder of -1
                                    // excludes a package, while a package with no configuration
                                    // entry (from the loader fallback) is always queued. Example:
                                    // order -1 is skipped and order 3 is queued.
                                    FeedPackageConfig config = feedPackageConfigs.get(key);
                                    if (config != null) {
                                        if (config.preinstallOrder != -1){
                                            needDownloadPackages.add(key);
                                        }
                                    } else {
                                        needDownloadPackages.add(key);
                                    }
                                    tag1 = "needDownload add key=" + key;
                                }
                            }
                            // 没有可用插件时，用支持本地网页的包加载数据
                            if (usedPackages.size() <= 1) {
                                // The fallback pass runs when at most one package was registered.
                                // It adds local-web-enabled packages that are not usable plugins,
                                // with empty version name and code. Example: com.wyyl.cla enabled
                                // and no plugins gives a size of 1, so the pass runs; two
                                // registered plugins give a size of 2, so it is skipped.
                                for (String key : preinstallOrderMap.keySet()) {
                                    int minVersionCode = preinstallOrderMap.get(key);
                                    if (PluginManager2.getInstance().isPluginInstalled(key)) {
                                        if (PluginManager2.getInstance().getPackageInfo(key, 0) != null
                                                && PluginManager2.getInstance().getPackageInfo(key, 0).versionCode >= minVersionCode) {
                                            continue;
                                        }
                                    }
                                    // Only packages whose configuration allows local web rendering
                                    // are registered without an installed plugin.
                                    if(localEnabledPackages.containsKey(key)){
                                        DynamicFeedLoader.getInstance().initPackage(appContext, key, "", "",
                                                pluginParamHelper.maskImei(key, 0, GlobalConfig.getInstance().getImei()),
                                                pluginParamHelper.maskAndroidId(key, 0, GlobalConfig.getInstance().getAndroidId()),
                                                pluginParamHelper.maskValue(key, 0, GlobalConfig.getInstance().getMacAddress()),
                                                pluginParamHelper.maskValue(key, 0, GlobalConfig.getInstance().getSerialNumber()),
                                                hasCachedPackage(key));
                                        usedPackages.add(key);
                                    }
                                }
                            }
                            Map<String, String> params2 = new HashMap<>();
                            params2.put("use_package_count", "" + usedPackages.size());
                            Map<String, String> params3 = new HashMap<>();
                            // Status "1" is reported only when the whole registration block
                            // finished without an exception.
                            params3.put("status", "1");
                            params3.put("use_package_count", "" + usedPackages.size());
                            EventTracker.onEvent("b_feed_init", params3, false);
                        } catch (Exception e) {
                            final Map<String, String> params2 = new HashMap<>();
                            params2.put("use_package_count", "" + usedPackages.size());
                            final Map<String, String> params3 = new HashMap<>();
                            // On any exception the loop is cut short; status "-1" carries the
                            // number of packages registered before the failure, and those packages
                            // stay registered.
                            params3.put("status", "-1");
                            params3.put("use_package_count", "" + usedPackages.size());
                            EventTracker.onEvent("b_feed_init", params3, false);
                        }

                        // These steps run whether or not registration threw. They persist the
                        // package count, record the jar version in initStep, hand the installed
                        // plugin summary to the loader and then start the first loadData with
                        // freshly signed parameters.
                        initStep = "4_2";
                        String message = "usePackage size=" + usedPackages.size() + "  toString=" + usedPackages.toString();
                        SharedPrefs.putInt("feed", "usePackage", usedPackages.size());
                        initStep = "4_3_" + SharedPrefs.getString("file_system_data", "key_feed_jar_version", "0.0.0");
                        DynamicFeedLoader.getInstance().setInstallPlugin(AppBoxApplication.getHostContext(), getInstalledPluginInfo());
                        DynamicFeedLoader.getInstance().loadData(appContext, buildCommParams(DynamicFeedLoader.getInstance().getCommRequestUrl()));
                    }
                }).start();
            }
        };
        initStep = "2";
        boolean useTestServer = SharedPrefs.getBoolean("file_user_data", "feed_use_test_server", false);
        // On success the response is parsed first. If it lacks either back_activities or feed_apps
        // content, the cached copy is parsed over it. Only then is the registration thread
        // started, so that thread sees the configuration.
        final ResponseCallback mFeedConfigCallback = new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                initStep = "3_1";
                boolean dateEnable = parseFeedConfig(result);
                if (!dateEnable) {
                    String jsonContent = SharedPrefs.getString("file_feed_config", "feed_config_data", "");
                    if (!TextUtils.isEmpty(jsonContent)) { // 读缓存
                        parseFeedConfig(jsonContent);
                    }
                }
                if (runnable != null) {
                    initStep = "3_1_2";
                    runnable.run();
                } else {
                    initStep = "3_1_3";
                }
                // The response is cached only when it contains both section names as substrings. A
                // response that failed to parse is therefore never saved over a good cache.
                if (!TextUtils.isEmpty(result) && result.contains("back_activities") && result.contains("feed_apps")) { // 写缓存
                    if (!TextUtils.isEmpty(result)) {
                        SharedPrefs.putString("file_feed_config", "feed_config_data", result);
                    }
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                // On a failed request, the last cached configuration is used if one exists.
                // Initialization still proceeds, so the loader's own package lists serve as the
                // fallback when no cache is present either.
                initStep = "3_2";
                String jsonContent = SharedPrefs.getString("file_feed_config", "feed_config_data", "");
                if (!TextUtils.isEmpty(jsonContent)) { // 读缓存
                    parseFeedConfig(jsonContent);
                }
                if (runnable != null) {
                    initStep = "3_2_2";
                    runnable.run();
                } else {
                    initStep = "3_2_3";
                }
            }
        };
        ApiClient client = ApiClient.getInstance();
        // The preference flag selects the test configuration endpoint; both endpoints share the
        // same callback.
        if (useTestServer) {
            client.api.getTestFeedConfig().enqueue(mFeedConfigCallback);
        } else {
            client.api.getFeedConfig().enqueue(mFeedConfigCallback);
        }
    }

    private static Context appContext;

    private static HashMap<String, Integer> getLocalWebEnabledVersions() {
        // Collects packages whose configuration marks local web rendering, mapped to their minimum
        // version code. With no parsed configuration, it falls back to the loader's webview
        // package map.
        if (feedPackageConfigs.size() > 0) {
            HashMap<String, Integer> localEnabledPackages = new HashMap<>();
            for (Map.Entry<String, FeedPackageConfig> entry : feedPackageConfigs.entrySet()) {
                String key = entry.getKey();
                FeedPackageConfig feedPackageConfig = entry.getValue();

                if (feedPackageConfig.localWebEnabled) {
                    localEnabledPackages.put(key, feedPackageConfig.localMinVersionCode);
                }
            }
            return localEnabledPackages;
        } else {
            return DynamicFeedLoader.getInstance().getWebviewPackages();
        }
    }

    private static boolean hasCachedPackage(String packageName) {
        // True when the loader already holds locally enabled feed data for the package; initFeed
        // passes this on when registering it.
        return DynamicFeedLoader.getInstance().getLocalFeedEnabledApps().containsKey(packageName);
    }

    public static String buildCommParams(String path) {
        // The et value is the current time in seconds plus 300, i.e. five minutes ahead. Example:
        // 1,000,000 ms gives 1000 + 300 = "1300". The signature is computed by GlobalConfig from
        // the request path, this et value and a fresh UUID nonce, so every call yields a different
        // query string. The values are concatenated without URL encoding.
        String currentTime = (System.currentTimeMillis() / 1000 + 300) + "";
        String nonceStr = UUID.randomUUID().toString();
        return "version_name=" + GlobalConfig.getInstance().getVersionName() + "&device_id=" + GlobalConfig.getInstance().getDeviceId() + "&channel_name=" + GlobalConfig.getInstance().getChannelName()
                + "&et=" + currentTime + "&user_id=" + UserManager.getInstance().getUserId() + "&yid=" + UserManager.getInstance().getYid()
                + "&nonce_str=" + nonceStr + "&sign=" + GlobalConfig.getInstance().getSign(path, currentTime, nonceStr)
                + "&Latitude=" + GlobalConfig.getInstance().latitude + "&Longitude=" + GlobalConfig.getInstance().longitude;
    }

    /**
     * At most one refresh thread for installed plugin info runs at a time; a new one starts only
     * after the previous one has finished.
     */
    private static Thread dataUpdateThread;
    /**
     * Replaced with a new list on every page fetch; it holds the distinct package names seen in
     * the most recent page.
     */
    static ArrayList<String> feedPackageList = new ArrayList<>();

    /**
     * 获取本地feed数据
     *
     * @param size
     * @return
     */
    public static ArrayList<FeedItem> getNextFeeds(int size, boolean isHomeReLoad) {
        // Each call counts toward feed_update_frequency. A background refresh of installed plugin
        // info starts when none is running, and the fetch below does not wait for it to finish.
        updateFrequency++;
        if (dataUpdateThread == null || !dataUpdateThread.isAlive()) {
            dataUpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DynamicFeedLoader.getInstance().setInstallPlugin(AppBoxApplication.getHostContext(), getInstalledPluginInfo());
                }
            });
            dataUpdateThread.start();
        }
        ArrayList<String> feeds = DynamicFeedLoader.getInstance().getNextFeeds(size);
        String tag = "getNext toString=" + feeds.toString() + "  dataIsEmpty=" + isHomeReLoad;
        ArrayList<FeedItem> result = new ArrayList<>();
        // On a home reload, an empty loader result is replaced once by the items restored from the
        // cache file, and those items are cleared so they are not shown twice. Otherwise, fewer
        // than 5 new items yields null. Example: 3 items give null; 0 items with 8 cached give the
        // 8 cached items. Non-reload calls return whatever the loader gave.
        if (isHomeReLoad) {
            // The lock matches the one used by the cache-reading thread, which appends to
            // cachedFeedItems concurrently.
            synchronized (cachedFeedItems) {
                if (feeds.size() == 0 && cachedFeedItems.size() > 0) {
                    result.addAll(cachedFeedItems);
                    cachedFeedItems.clear();
                    return result;
                }
            }
            if (feeds.size() < 5) {
                return null;
            }
        }
        PackageManager pm = AppBoxApplication.getHostContext().getPackageManager();
        feedPackageList = new ArrayList<>();
        // Each JSON string becomes a FeedItem. Items with sub_items are counted per sub-item
        // package, others by their own package, while updateCount always grows by one per
        // top-level item. Example: an item with sub-items from packages A and B adds 1 to A, 1 to
        // B and 1 to updateCount.
        for (int i = 0; i < feeds.size(); i++) {
            FeedItem feedItem = new FeedItem(feeds.get(i));
            result.add(feedItem);
            updateCount++;
            if (feedItem.items != null && feedItem.items.size() > 0) {
                for (int j = 0; j < feedItem.items.size(); j++) {
                    String key = feedItem.items.get(j).package_name;
                    if (!updateCountMap.containsKey(key)) {
                        updateCountMap.put(key, 0);
                    }
                    updateCountMap.put(key, updateCountMap.get(key) + 1);

                    if (!feedPackageList.contains(key)) {
                        feedPackageList.add(key);
                    }
                }
            } else {
                String key = feedItem.package_name;
                if (!updateCountMap.containsKey(key)) {
                    updateCountMap.put(key, 0);
                }
                updateCountMap.put(key, updateCountMap.get(key) + 1);

                if (!feedPackageList.contains(key)) {
                    feedPackageList.add(key);
                }
            }
        }
        String tag2 = "FeedHelper feedPackageList " + feedPackageList.toString();
        // Walks the packages in this page and, for installed plugins that pass the StringUtils
        // comparison against the fixed package name, binds the plugin process when the check below
        // finds no matching process. The break after a successful bind leaves the outer loop, so
        // at most one process is bound per call.
        for (int i = 0; i < feedPackageList.size(); i++) {
            try {
                String packageName = feedPackageList.get(i);
                if (packageName != null && packageName != null && PluginManager2.getInstance().isPluginInstalled(packageName)) {
                    if (!StringUtils.isNotEqual(packageName, "com.tencent.reading")) {
                        // 如果列表中没有该进程，则绑定插件进程
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        // If the host package manager has no launch intent for this package,
                        // intent is null. The resulting exception is caught by the outer handler,
                        // and the loop moves on to the next package.
                        ActivityInfo activityInfo = intent.resolveActivityInfo(pm, 0);
                        ArrayList<IDroidPlugin.ProcessInfo> android_pendingProcessInfoLs = PluginManager2.getInstance().getProcessInfos(packageName);
                        boolean processFlag = false;
                        // processFlag becomes true only when the process list is non-empty and the
                        // launch activity's process name contains the package name; with an empty
                        // list it stays false.
                        for (IDroidPlugin.ProcessInfo pinfo : android_pendingProcessInfoLs) {
                            if (activityInfo.processName != null && activityInfo.processName.contains(packageName)) {
                                processFlag = true;
                                break;
                            }
                        }
                        if (!processFlag) {
                            try {
                                PackageInfo packageInfo = PluginManager2.getInstance().getPackageInfo(packageName, 0);
                                if (packageInfo != null) {
                                    PluginLaunchManager.getInstance().bindPluginProcess(AppBoxApplication.getAppContext(), packageInfo.packageName,
                                            packageInfo.applicationInfo.publicSourceDir, true);
                                    break;
                                }
                            } catch (Exception e) {
                                String tag3 = "FeedHelper1 e=" + e.toString();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String tag3 = "FeedHelper2 e=" + e.toString();
            }
        }
        // A clone of the page is serialized on a named background thread, writing at most 12
        // items: the loop breaks once count reaches 12, and items that serialize to an empty
        // string are skipped without counting. Example: a 20-item page saves its first 12. The
        // thread slot is shared with loadFeedDataFromCache, so nothing is written while a read or
        // an earlier write is still running.
        if (result != null && result.size() > 0) {
            final ArrayList<FeedItem> feedDataItems = (ArrayList<FeedItem>) result.clone();
            final Context context = AppBoxApplication.getHostContext();
            if (context != null && feedDataItems != null && feedDataItems.size() > 0) {
                final File cacheDir = context.getCacheDir();
                if (cacheThread == null || !cacheThread.isAlive()) {
                    cacheThread = PriorityThreadFactory.newNamedThread("saveDataToFile", new Runnable() {
                        @Override
                        public void run() {
                            JSONArray jsonArray = new JSONArray();
                            int count = 0;
                            for (FeedItem feeditem : feedDataItems) {
                                String item = FeedItem.toString(feeditem);
                                if (!TextUtils.isEmpty(item)) {
                                    jsonArray.put(item);
                                    count++;
                                }
                                if (count > 11) break;
                            }
                            String content = jsonArray.toString();
                            if (!TextUtils.isEmpty(content)) {
                                // The saved file is the same one loadFeedDataFromCache parses, and
                                // lastSaveTime records when it was last written.
                                FileUtils.writeText(new File(cacheDir, "feed_last_cache_new"), content, false);
                                lastSaveTime = System.currentTimeMillis();
                            }
                        }
                    });
                    cacheThread.start();
                }
            }
        }
        return result;
    }

    public static ArrayList<FeedItem> getNextLocalFeeds(int size) {
        // Every call refreshes plugin info, sets the news package list and initializes news data
        // synchronously before taking the next items. Unlike getNextFeeds, it updates no counters,
        // binds no processes and writes no cache. feedPackageList is reset to empty.
        DynamicFeedLoader.getInstance().setInstallPlugin(AppBoxApplication.getHostContext(), getInstalledPluginInfo());
        DynamicFeedLoader.getInstance().setNewsConfigPackageList(appContext, getToutiaoList());
        DynamicFeedLoader.getInstance().initAndGetNewsData(appContext, buildCommParams(DynamicFeedLoader.getInstance().getFeedNewsRequestUrl()));
        ArrayList<String> feeds = DynamicFeedLoader.getInstance().getNewsNext(size);
        String tag = "getNext toString=" + feeds.toString();
        ArrayList<FeedItem> result = new ArrayList<>();
        feedPackageList = new ArrayList<>();
        for (int i = 0; i < feeds.size(); i++) {
            FeedItem feedItem = new FeedItem(feeds.get(i));
            result.add(feedItem);
        }
        String tag2 = "FeedHelper feedPackageList " + feedPackageList.toString();
        return result;
    }

    public static ArrayList<FeedItem> getNextFeedsByChannel(String channelId, int size, boolean isHomeReLoad) {
        // Channel pages come straight from the loader's com.wyyl.cla channel data and are parsed
        // with the standard constructor. As in getNextLocalFeeds, no statistics are updated here.
        ArrayList<String> feeds = DynamicFeedLoader.getInstance().getWyylChannelData(channelId, isHomeReLoad, size);
        String tag = "getNext toString=" + feeds.toString();
        ArrayList<FeedItem> result = new ArrayList<>();
        feedPackageList = new ArrayList<>();
        for (int i = 0; i < feeds.size(); i++) {
            FeedItem feedItem = new FeedItem(feeds.get(i));
            result.add(feedItem);
        }
        String tag2 = "FeedHelper feedPackageList " + feedPackageList.toString();
        return result;
    }

    /**
     * Record the type and uri of the most recently launched item; they are overwritten on each
     * launch with a non-null item.
     */
    public static String lastFeedType = "";
    public static String lastFeedUri = "";

    /**
     * Branches are tried in a fixed order: native detail for supported com.wyyl.cla content, then
     * the mini app, then web protocols, then the installed plugin, and finally the item's url in a
     * web view if nothing else opened. Each successful branch returns early, except the plugin
     * branch, which disables the web fallback instead.
     */
    public static void launchFeedItem(final Context context, final FeedItem feedItem, View view, final String from, String reportDataList_id) {
        if (feedItem != null) {
            lastFeedType = feedItem.feed_type;
            lastFeedUri = feedItem.uri;
            // Items of type "activate" are reported to AliveHelper before any branch opens them.
            if ("activate".equals(feedItem.feed_type)) {
                AliveHelper.reportAliveBefore(feedItem.package_name, feedItem.uri);
            }
        }
        // 为 true 时，插件未启动则改用网页打开
        boolean if_back_feed_list = true;
        // 如果是 com.wyyl.cla 的资讯，跳转至原生页面
        if (feedItem != null && "com.wyyl.cla".equals(feedItem.package_name) && AppConfigManager.wyylUseNativeOpen) {
            // The content kind comes from infoType, or otherwise from the "it" query parameter of
            // the url. Only article, video, svideo and picset open natively; any other value falls
            // through to the later branches.
            String it = "";
            if (StringUtils.isNotBlank(feedItem.infoType)) {
                it = feedItem.infoType;
            } else if (StringUtils.isNotBlank(feedItem.url)) {
                try {
                    Uri uri = Uri.parse(feedItem.url);
                    it = uri.getQueryParameter("it");
                } catch (Exception e) {
                }
            }
            boolean support = false;
            if (("article".equals(it) || "video".equals(it) || "svideo".equals(it) || "picset".equals(it))) {
                support = true;
            }
            if (support) {
                // The origin string decides which tracking flag is set: "home" sets feedLaunched
                // and "ttzx" sets ttzxOpened. Other origins set neither.
                if ("home".equals(from)) {
                    feedLaunched = true;
                }
                if ("ttzx".equals(from)) {
                    ttzxOpened = true;
                }
                // The reward session is skipped only when newFeedFlowRewardFlag is "A" and the
                // origin is "recommend" or the envelope flag is "1". Example: origin "home",
                // envelope "0" and flag "A" start the session; origin "recommend" with flag "A"
                // does not.
                if ((!("recommend".equals(from)) && !StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1"))
                        || !StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A")) {
                    RewardManager.resetAutoStop();
                    RewardManager.startReadSession(feedItem.package_name, true);
                }

                JSONObject videoJson = new JSONObject();
                try {
                    videoJson.put("infoId", feedItem.id);
                    videoJson.put("title", feedItem.title);
                    videoJson.put("category", feedItem.apkName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The click report carries the item's ids, title, kind and category. The same
                // small JSON of id, title and category goes in video_type, and ll_sid is added
                // only when present.
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_feed_native_detail", null, null, reportDataList_id);
                params.put("rec_id", feedItem.feed_id);
                params.put("feed_title", feedItem.title);
                params.put("info_id", feedItem.id);
                params.put("info_type", it);
                params.put("category", feedItem.apkName);
                if (StringUtils.isNotBlank(feedItem.ll_sid)) {
                    params.put("ll_sid", feedItem.ll_sid);
                }
                params.put("local_click_from", "feed,feed_" + from);
                params.put("video_type", videoJson.toString());
                String eventId = "u_click_feed_native_detail";
                EventTracker.onEvent(eventId, params);
                // Items opened from a collection or like list also start a session under "c.l.a",
                // whichever reward branch ran above.
                if (from.contains("collect") || from.contains("like")) {
                    RewardManager.startSession("c.l.a");
                    RewardManager.resetAutoStop();
                }

                // Video kinds open the video detail screen and the others open the general detail
                // launcher. The loader is then told of the open with the serialized item and the
                // value 1.
                if ("video".equals(it) || "svideo".equals(it)) {
                    FeedVideoDetailActivity.startDetail(context, feedItem, "feed,feed_" + from, feedItem.is_new_res);
                } else {
                    FeedDetailLauncher.launch(context, feedItem, "feed,feed_" + from, feedItem.is_new_res);
                }
                DynamicFeedLoader.getInstance().trackNewsEvent(AppBoxApplication.getHostContext(), FeedItem.toString(feedItem), 1);
                return;
            }
        }

        // The mini app branch needs both applet_id and applet_path to be non-empty. Its reward
        // session uses the rule shared by the later paths: it is skipped only when the envelope
        // flag is "1" and newFeedFlowRewardFlag is "A".
        if (feedItem != null && !TextUtils.isEmpty(feedItem.applet_id) && !TextUtils.isEmpty(feedItem.applet_path)) {
            feedLaunched = true;
            if (!(StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1") && StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A"))) {
                RewardManager.startReadSession(feedItem.package_name, true);
            }

            JSONObject videoJson = new JSONObject();
            try {
                videoJson.put("infoId", feedItem.id);
                videoJson.put("title", feedItem.title);
                videoJson.put("category", feedItem.apkName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            WeAppLaunchActivity.launchMiniApp(context, feedItem.feed_id, feedItem.applet_id, feedItem.applet_path, feedItem.apkName, reportDataList_id, "feed,feed_" + from, videoJson.toString());
            return;
        } else if (feedItem != null && ("web".equals(feedItem.start_protocal) || "web_x5".equals(feedItem.start_protocal))) {
            // Items marked "web" or "web_x5" open directly in the web view without a swipe
            // transition, preferring uri over url.
            String url = TextUtils.isEmpty(feedItem.uri) ? feedItem.url : feedItem.uri;
            openWebViewForFeed(context, feedItem, url, false, from, reportDataList_id);
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, "初始化中，请稍后..", Toast.LENGTH_SHORT);
            }
        };
        boolean isReady = PluginManager2.getInstance().isReady();
        String tag2 = "tag=launchPlugin    thread name=" + Thread.currentThread().getName() + "   isReady=" + isReady;
        // When the plugin manager is not ready, waitForReady is called with 0 and the
        // "initializing" toast is shown before continuing.
        if (!isReady) {
            PluginManager2.getInstance().waitForReady(0L);
            runnable.run();
        }
        feedLaunched = true;
        RewardVideoManager.rewardPopupPending = false;
        try {
            int versionCode = 0;
            NewsFeedFragment.sortKey = feedItem.package_name;
            // The required version comes from the parsed configuration, then from the loader's
            // package map, and defaults to 0. Example: a minimum of 120 with plugin version 118
            // skips the plugin launch, and the item's url opens instead.
            FeedPackageConfig dynamicConfig = feedPackageConfigs.get(feedItem.package_name);
            if (dynamicConfig != null) {
                versionCode = dynamicConfig.localMinVersionCode;
            } else {
                HashMap<String, Integer> downloadVersions = DynamicFeedLoader.getInstance().getPackages();
                if (downloadVersions != null && downloadVersions.containsKey(feedItem.package_name)) {
                    versionCode = downloadVersions.get(feedItem.package_name);
                }
            }
            // When the plugin is not installed, getPackageInfo yields no info and the resulting
            // exception is caught below. if_back_feed_list stays true, so the url fallback still
            // runs.
            int versionCodePlugin = PluginManager2.getInstance().getPackageInfo(feedItem.package_name,
                    0).versionCode;
            if (versionCodePlugin >= versionCode) {
                HashMap<String, String> params;
                // The two origins differ only in the item id they report: "i_ttzx_feed" for ttzx
                // and "i_feed_content" otherwise.
                if (TextUtils.equals("ttzx", from)) {
                    params = StatParamsBuilder.buildStatParams(null, "p_plugin", null,
                            "i_ttzx_feed", reportDataList_id);
                    params.put("feed_id", feedItem.feed_id);
                    params.put("plugin_package_name", feedItem.package_name);
                    params.put("local_click_from", "feed,feed_" + from);
                    EventTracker.onEvent("u_click_start_launch_plugin",
                            params);
                } else {
                    // 统计插件启动
                    params = StatParamsBuilder.buildStatParams(null, "p_plugin", null,
                            "i_feed_content", reportDataList_id);
                    params.put("feed_id", feedItem.feed_id);
                    params.put("plugin_package_name", feedItem.package_name);
                    params.put("local_click_from", "feed,feed_" + from);
                    EventTracker.onEvent("u_click_start_launch_plugin",
                            params);
                }
                // flagG is true when the plugin is not in the loaded list. In that case
                // FeedStartPluginActivity receives the package, origin, position and serialized
                // item; otherwise the plugin is launched directly. Either way the web fallback
                // below is turned off.
                boolean flagG = false;
                List<String> pluginList = PluginManager2.getInstance().getLoadedPlugins();
                if(pluginList != null && pluginList.contains(feedItem.package_name)){
                    // 插件已加载，直接启动
                }else{
                    flagG = true;
                }
                if(!flagG) {
                    launchPluginWithFallback(context, feedItem, from, reportDataList_id);
                    if_back_feed_list = false;
                }else{
                    try {
                        Intent intent = new Intent(context, FeedStartPluginActivity.class);
                        intent.putExtra("packageName", feedItem.package_name);
                        intent.putExtra("sub_from", from);
                        intent.putExtra("list_position", reportDataList_id);
                        intent.putExtra("item", FeedItem.toString(feedItem));
                        context.startActivity(intent);
                        if_back_feed_list = false;
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached with the flag still true when the installed version is too low, an exception
        // occurred, or starting FeedStartPluginActivity failed. The url then opens with a swipe
        // transition.
        if (StringUtils.isNotBlank(feedItem.url) && if_back_feed_list) {
            openWebViewForFeed(context, feedItem, feedItem.url, true, from, reportDataList_id);
        }
    }


    /**
     * The loader launches the plugin from the item's original JSON. On success it starts the
     * reward session under the shared rule and reports start_launch_plugin and real_launch_plugin.
     * On failure or an exception, the item's url opens in the web view, if it has one.
     */
    public static void launchPluginWithFallback(Context context, FeedItem feedItem, String from, String reportDataList_id) {
        boolean launchSuccess = false;
        try {
            launchSuccess = DynamicFeedLoader.getInstance().launchPlugin(context, feedItem.itemString);
            if (launchSuccess) {
                if (!(StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1") && StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A"))) {
                    RewardManager.startReadSession(feedItem.package_name, true);
                }
                Map<String, String> extra = new HashMap<>();
                extra.put("from", "feed,feed_" + from);
                extra.put("feed_id", feedItem.feed_id);
                StatisticsReporter.onEvent("start_launch_plugin", feedItem.package_name, null, extra);
                StatisticsReporter.onEvent("real_launch_plugin", feedItem.package_name);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!launchSuccess && StringUtils.isNotBlank(feedItem.url)) {
            openWebViewForFeed(context, feedItem, feedItem.url,
                    true, from, reportDataList_id);
        }
    }

    /**
     * 从首页打开Feed的方法
     *
     * @param context
     * @param item
     * @param v
     */
    public static void launchFeedItemFromHome(Context context, FeedItem item, View v, String userId) {
        launchFeedItem(context, item, v, "home", userId);
    }

    /**
     * Reports the click under the webview package name, sets feedLaunched and starts a "webview"
     * reward session under the shared rule. The activity is started from the host context with
     * FLAG_ACTIVITY_NEW_TASK, so the caller's context is used only for the empty-url toast.
     */
    private static void openWebViewForFeed(Context context, FeedItem item, final String url,
                                           boolean doSwipeTransition, String from, String reportDataList_id) {
        String packageName = item.package_name;
        String feedId = item.feed_id;
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.equals("ttzx", from)) {
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_webview", null,
                        "i_ttzx_feed", reportDataList_id);
                params.put("feed_id", feedId);
                params.put("target_url", url);
                String targetPackageName = "c.l.a.webview";
                params.put("plugin_package_name", targetPackageName);
                params.put("local_click_from", "feed,feed_" + from);
                EventTracker.onEvent("u_click_start_launch_plugin", params);

            } else {
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_webview", null,
                        "i_feed_content", reportDataList_id);
                params.put("feed_id", feedId);
                params.put("target_url", url);
                String targetPackageName = "c.l.a.webview";
                params.put("plugin_package_name", targetPackageName);
                params.put("local_click_from", "feed,feed_" + from);
                EventTracker.onEvent("u_click_start_launch_plugin", params);

            }
            feedLaunched = true;
            if (!(StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1") && StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A"))) {
                RewardManager.startSession("webview");
            }
            Intent intent = new Intent(AppBoxApplication.getHostContext(), X5WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            intent.putExtra("channel_type", "feed_flow");
            // The from extra packs the origin, the item's package and its URL-encoded feed id.
            // Example: origin "home", package "p" and id "a b" give
            // "feed,feed_home,fpg:p,fid:a+b".
            intent.putExtra("from", "feed,feed_" + from + ",fpg:" + item.package_name + ",fid:" + URLEncoder.encode(feedId));
            intent.putExtra("redirectApk", doSwipeTransition);
            intent.putExtra("packageName", packageName);
            // Only com.wyyl.cla items pass their full serialized form to the web view.
            if ("com.wyyl.cla".equals(packageName)) {
                intent.putExtra("extraInfo", FeedItem.toString(item));
            }
            AppBoxApplication.getHostContext().startActivity(intent);
        } else {
            ToastUtils.show(context, "url is empty", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 打开 feed 广告时，按开关决定是否继续计时
     *
     * @param adDataString
     */
    public static void openFeedAd(String adDataString, Intent data) {
        // Acts only on the AdFlags switch; when it is on, reading time keeps counting through the
        // ad by marking the feed as launched and starting an "ad_webview" session under the shared
        // rule.
        if (AdFlags.keepReadTimeOnAd) {
            feedLaunched = true;
            if (!(StringUtils.isEqual(AppConfigManager.getInstance().getFeedEnvelopeFlag(), "1") && StringUtils.isEqual(AppConfigManager.newFeedFlowRewardFlag, "A"))) {
                RewardManager.startSession("ad_webview");
            }
        }
    }

    /**
     * 从本地获取后退使用的返回页面列表
     *
     * @return
     */
    public static ArrayList<String> getFeedInterceptActivities() {
        // Returns a fresh copy, so callers cannot change the stored list. The copy comes from the
        // parsed back_activities list, or from the loader's names when that list is empty.
        String tag = "getFeedInterceptActivity  size=" + feedInterceptActivities.size() + "   toString=" + feedInterceptActivities.toString();

        ArrayList<String> tmpArray = new ArrayList<>();
        if (feedInterceptActivities.size() > 0) {
            tmpArray.addAll(feedInterceptActivities);
        } else {
            tmpArray.addAll(DynamicFeedLoader.getInstance().getFeedInterceptActivityNames());
        }
        return tmpArray;

    }

    private static ArrayList<String> toutiaoList = new ArrayList<>();

    public static ArrayList<String> getToutiaoList() {
        // With no parsed toutiao_list, one built-in package name is added. The live list is
        // returned, so changes by a caller persist.
        if (toutiaoList.size() == 0) {
            toutiaoList.add("com.ss.android.article.news");
        }
        return toutiaoList;
    }

    /**
     * 后退页面列表
     */
    private static ArrayList<String> feedInterceptActivities = new ArrayList<>();
    /**
     * Filled by parseFeedConfig in ascending preinstallOrder. Because Collections.sort is stable,
     * ties keep their JSON order. A duplicate package name keeps its first position but takes the
     * later entry's values.
     */
    private static LinkedHashMap<String, FeedPackageConfig> feedPackageConfigs = new LinkedHashMap<>();

    /**
     * 解析Feed配置信息的模块
     *
     * @param result
     * @return
     */
    static boolean parseFeedConfig(String result) {
        // Each section replaces its stored list only when present in the JSON; absent sections
        // keep their earlier values. The result is true only when both the intercept list and the
        // package configs are non-empty afterwards.
        try {
            JSONObject object = new JSONObject(result);
            JSONArray callActivities = object.optJSONArray("back_activities");
            if (callActivities != null) {
                feedInterceptActivities.clear();
                for (int i = 0; i < callActivities.length(); i++) {
                    String callActivity = callActivities.optString(i);
                    feedInterceptActivities.add(callActivity);
                }
            }
            JSONArray feedApps = object.optJSONArray("feed_apps");
            if (feedApps != null) {
                int length = feedApps.length();
                feedPackageConfigs.clear();
                List<FeedPackageConfig> allConfig = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject item = feedApps.optJSONObject(i);
                    // local_min_version_code is read as a string, defaulting to "0". A non-numeric
                    // value, or a null array element, throws here after feedPackageConfigs was
                    // cleared, so the method returns false with no configs, and the getters fall
                    // back to DynamicFeedLoader.
                    FeedPackageConfig feedPackageConfig = new FeedPackageConfig(item.optString("package_name"), item.optBoolean("local_web_enabled"), item.optInt("preinstall_order"), Integer.valueOf(item.optString("local_min_version_code", "0")));
                    feedPackageConfig.activateTimespan = item.optLong("activate_timespan");
                    feedPackageConfig.activateBlockCount = item.optInt("activate_block_count");
                    allConfig.add(feedPackageConfig);
                }

                // Sorts by ascending preinstallOrder. Example: orders 3, -1 and 0 become -1, 0, 3,
                // so negative orders come first.
                Collections.sort(allConfig, new Comparator<FeedPackageConfig>() {
                    @Override
                    public int compare(FeedPackageConfig lh, FeedPackageConfig rh) {
                        if (lh.preinstallOrder > rh.preinstallOrder) {
                            return 1;
                        } else if (lh.preinstallOrder < rh.preinstallOrder) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                for (FeedPackageConfig config : allConfig) {
                    feedPackageConfigs.put(config.packageName, config);
                }

            }

            JSONArray touTiaoArray = object.optJSONArray("toutiao_list");
            if (touTiaoArray != null) {
                toutiaoList.clear();
                for (int i = 0; i < touTiaoArray.length(); i++) {
                    String packageName = touTiaoArray.optString(i);
                    toutiaoList.add(packageName);
                }
            }

            // The com.wyyl.cla section stores its raw JSON, its enable switch and the first
            // channel_tag entry. An absent section leaves the previous values in place.
            JSONObject wyylServiceJson = object.optJSONObject("com.wyyl.cla");
            if (wyylServiceJson != null) {
                wyylConfigJson = wyylServiceJson.toString();
                wyylServiceEnable = wyylServiceJson.optBoolean("enable");
                JSONArray touTiaoArray2 = wyylServiceJson.optJSONArray("channel_tag");
                if (touTiaoArray2 != null && touTiaoArray2.length() > 0) {
                    wyylChannelTag = touTiaoArray2.optString(0);

                }
            }

            if (feedInterceptActivities.size() > 0 && feedPackageConfigs.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            String tag = "get feed config OnFailed result=" + e.getMessage();
        }
        return false;
    }

    public static String wyylConfigJson = "";
    public static boolean wyylServiceEnable = false;
    public static String wyylChannelTag = "";
    private static Thread cacheThread;

    public static void updatePluginCache(Context context) {
        try {
            // Parameters are refreshed only after initFeed has started, because the loader has not
            // been set up before then.
            if (initStarted) {
                DynamicFeedLoader.getInstance().setParams(context, buildCommParams(DynamicFeedLoader.getInstance().getCommRequestUrl()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by loadFeedDataFromCache and drained once by a home reload in getNextFeeds. Both
     * sides lock on this list.
     */
    private static final ArrayList<FeedItem> cachedFeedItems = new ArrayList<>();
    static long lastSaveTime = 0;

    /**
     * Does nothing while another cache thread, reading or writing, is still alive. Items are
     * appended one at a time under the lock, so a concurrent reload may see a partly filled list.
     * If the file cannot be read or parsed, the exception is caught and the list stays as it was.
     */
    public static void loadFeedDataFromCache(final Context context) {
        if (context == null) {
            return;
        }
        try {
            if (cacheThread != null && cacheThread.isAlive()) {
                return;
            }
            // 加载缓存数据
            final File cacheDir = context.getCacheDir();
            cacheThread = PriorityThreadFactory.newNamedThread("initDataFromCache", new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = FileUtils.readText(new File(cacheDir, "feed_last_cache_new"), null);
                        JSONArray jsonArray = new JSONArray(result);
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            String item = jsonArray.optString(i);
                            FeedItem feedItem = new FeedItem(item);
                            synchronized (cachedFeedItems) {
                                cachedFeedItems.add(feedItem);
                            }
                        }
                        String tag2 = "initDataFromCache---------lastCacheData size=" + cachedFeedItems.size();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cacheThread.start();
        } catch (Exception e) {

        }
    }

    /**
     * 获取已经安装的外带包
     *
     * @return
     */
    private static HashMap<String, String> getInstalledPluginInfo() {
        // Builds, per installed plugin, a JSON string with versionName, version_code, type and
        // extra_info. A package is typed "ad" with its record channel as id when AdPluginNotifier
        // holds a record; otherwise it is "normal" with id "default". An exception outside the
        // inner try ends the loop and returns the packages gathered so far.
        HashMap<String, String> result = new HashMap<>();
        try {
            List<PackageInfo> packageInfoList = PluginManager2.getInstance().getInstalledPackages(0);
            for (PackageInfo p : packageInfoList) {
                String packageName = p.packageName;
                String versionName = p.versionName;
                int versionCode = p.versionCode;
                String type = "normal";
                String id = "default";
                // Packages with a AdPluginNotifier record are marked "ad" under their record channel.
                // Otherwise they are "normal" with id "default".
                if (AdPluginNotifier.hasRecord(packageName)) {
                    type = "ad";
                    id = AdPluginNotifier.getRecordChannel(packageName);
                }
                JSONObject extraInfo = new JSONObject();
                try {
                    // addPackage supplies install and last-use times. A failure here only drops
                    // those times, and the package is still listed.
                    PluginBaseInfoManager.PluginBaseInfo pbf = PluginBaseInfoManager.getInstance().addPackage(p.packageName, p, "");
                    if (pbf != null) {
                        extraInfo.put("firstInstallTime", pbf.apkInstallTime);
                        extraInfo.put("lastUseTime", pbf.lastShowActivityTime);
                    }
                    if (AdPluginNotifier.hasRecord(packageName) && pbf != null) {
                        // An ad package is reported as normal when it has never shown an activity
                        // and CloudControl blacklists its channel. Example: lastShowActivityTime 0
                        // with a blacklisted channel gives type "normal" and id "default".
                        if (pbf.lastShowActivityTime <= 0 && CloudControl.isBlackListed(AdPluginNotifier.getRecordChannel(packageName))) {
                            type = "normal";
                            id = "default";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject object = new JSONObject();
                object.put("versionName", versionName);
                object.put("version_code", versionCode);
                object.put("type", type);
                extraInfo.put("id", "" + id);
                object.put("extra_info", extraInfo);
                String logString = "getInstalledPlugin---------add package " + packageName + " info=" + object.toString();
                result.put(packageName, object.toString());
            }
            // The manager receives a clone, so anything it removes does not change the map
            // returned to callers.
            PluginBaseInfoManager.getInstance().filterPluginAndDelete((HashMap<String, String>) (result.clone()));
        } catch (Exception e) {
            String tag = "getInstalledPlugin---------error=" + e.getLocalizedMessage();
        }
        return result;
    }

    /**
     * 静态内部类，feeditem对象
     */
    public static class FeedItem implements Serializable {
        /**
         * Keeps the exact JSON the item was built from; launchPluginWithFallback hands this
         * string, not a re-serialized copy, to the loader.
         */
        public String itemString = "";
        public String feed_id;
        public String apkName = "";
        public String package_name = "";
        public String url = "";
        public String id;
        public String title;
        public String content;
        public String uri = "";
        public String infos = "";
        public String actors;
        public String tags;
        public String source;
        public String category;
        public String source_from;
        public String start_protocal;
        public String extraInfo1;//预留字段1
        public String extraInfo2;
        public String extraInfo3;
        public String applet_id;//预留字段,小程序
        public String applet_path;//预留字段，小程序
        public int videoPlayTag;
        public String feed_type;
        public boolean isVideo = false;
        public boolean isLongVideo = false;  //是否是长视频
        public boolean isRecommend = false; //是否是推荐内容
        public int canDel = 1;
        public boolean isSmallVideo = false;
        public long cost;
        public double process;
        //是否查看过该动态
        public boolean isReade;
        public ArrayList<PicItem> pics;

        public String author;
        public String authorPic;
        public String updateTime;
        public String newestEpisode;
        public String allEpisode;
        public String duration;
        public boolean isVertical;
        public String score;

        public SmallVideoEntity smallVideoEntity;

        public ArrayList<FeedItem> items;
        public boolean is_feed_top;
        public long videoTime;
        public long viewTime;
        public boolean if_back_feed_list;

        public String ll_sid;
        public String infoType;
        public boolean is_new_res;
        public String newRes;
        public int imgType;

        /**
         * Sets every display string to empty and pics to an empty list, so views can read them
         * without null checks.
         */
        public FeedItem() {
            is_feed_top = false;
            if_back_feed_list = false;
            videoTime = 0;
            viewTime = 0;
            cost = 0;
            process = 0;
            feed_type = "";
            applet_id = "";
            applet_path = "";
            videoPlayTag = 0;
            isVertical = false;
            isReade = false;
            pics = new ArrayList<>();
            title = "";
            content = "";
            author = "";
            authorPic = "";
            duration = "";
            score = "";
            updateTime = "";
            newestEpisode = "";
            allEpisode = "";
        }

        /**
         * Parses the standard feed format. Missing or unparseable JSON leaves the defaults set
         * above. Fallbacks: app_name then apk_name, content then description, uri then start_uri.
         */
        public FeedItem(String item) {
            videoTime = 0;
            viewTime = 0;
            is_feed_top = false;
            if_back_feed_list = false;
            cost = 0;
            process = 0;
            isVertical = false;
            isReade = false;
            pics = new ArrayList<>();
            feed_type = "";
            applet_id = "";
            applet_path = "";
            videoPlayTag = 0;
            title = "";
            content = "";
            duration = "";
            updateTime = "";
            newestEpisode = "";
            allEpisode = "";
            author = "";
            authorPic = "";
            score = "";
            this.itemString = item;
            try {
                JSONObject object = new JSONObject(itemString);
                is_new_res = false;
                feed_id = object.optString("feed_id");
                package_name = object.optString("package_name");
                apkName = object.optString("app_name", "");
                if (TextUtils.isEmpty(apkName)) {
                    apkName = object.optString("apk_name", "");
                }
                id = object.optString("id", "");
                title = object.optString("title", "");
                content = object.optString("content", "");
                if (TextUtils.isEmpty(content)) {
                    content = object.optString("description");
                }
                uri = object.optString("uri", "");
                if (TextUtils.isEmpty(uri)) {
                    uri = object.optString("start_uri", "");
                }
                url = object.optString("url", "");
                isVertical = object.optBoolean("is_vertical", false);
                isVideo = object.optBoolean("is_video", false);
                isLongVideo = object.optBoolean("is_long_video", false);
                author = object.optString("author", "");
                authorPic = object.optString("author_pic", "");
                updateTime = object.optString("update_time", "");
                newestEpisode = object.optString("newest_episode", "");
                allEpisode = object.optString("all_episode", "");
                duration = object.optString("duration", "");
                score = object.optString("score", "");
                infos = object.optString("infos", "");
                actors = object.optString("actors");
                start_protocal = object.optString("start_protocal");
                // sub_items is parsed by this same constructor, so nested items are built
                // recursively to whatever depth the JSON nests.
                parseSubItems(object.optString("sub_items"));
                start_protocal = object.optString("start_protocal");
                source_from = object.optString("source_from");
                tags = object.optString("tags");
                JSONArray multiPics = object.optJSONArray("multi_pics");

                if (multiPics != null) {
                    for (int i = 0; i < multiPics.length(); i++) {
                        String picString = multiPics.optString(i);
                        PicItem item1 = PicItem.parse(picString);
                        if (item1 != null) {
                            pics.add(item1);
                        }
                    }
                }
                // Plain string URLs from "pics" are used only when multi_pics produced no picture,
                // so the two sources never mix.
                if ((pics == null) || (pics != null && pics.size() == 0)) {
                    JSONArray picsArray = object.optJSONArray("pics");
                    if (picsArray != null) {
                        for (int i = 0; i < picsArray.length(); i++) {
                            String pic = picsArray.optString(i);
                            if (!TextUtils.isEmpty(pic)) {
                                PicItem picItem = new PicItem();
                                picItem.img = pic;
                                pics.add(picItem);
                            }
                        }
                    }
                }
                extraInfo1 = object.optString("extraInfo1");
                extraInfo2 = object.optString("extraInfo2");
                extraInfo3 = object.optString("extraInfo3");
                applet_id = object.optString("applet_id");
                applet_path = object.optString("applet_path");
                videoPlayTag = object.optInt("videoPlayTag");
                feed_type = object.optString("feed_type");
            } catch (Exception e) {
                String logMessage = "error=" + e.getLocalizedMessage();
            }
        }

        /**
         * 解析新格式（com.wyyl.cla）的资讯数据
         *
         * @param item
         * @param onlyRecommend
         */
        public FeedItem(String item, int onlyRecommend) {
            // Parses the com.wyyl.cla format, which uses infoId, summary, llsid, publishTime and
            // thumbnails. is_new_res is set to true, and launchFeedItem passes it on to the detail
            // screens.
            is_feed_top = false;
            if_back_feed_list = false;
            videoTime = 0;
            viewTime = 0;
            cost = 0;
            process = 0;
            isVertical = false;
            isReade = false;
            pics = new ArrayList<>();
            feed_type = "";
            applet_id = "";
            applet_path = "";
            videoPlayTag = 0;
            title = "";
            content = "";
            duration = "";
            updateTime = "";
            newestEpisode = "";
            allEpisode = "";
            author = "";
            authorPic = "";
            score = "";
            this.itemString = item;
            try {
                JSONObject object = new JSONObject(itemString);
                is_new_res = true;
                id = object.optString("infoId");
                title = object.optString("title");
                content = object.optString("summary", "");
                // A literal "null" summary string is treated as empty.
                if ("null".equals(content)) {
                    content = "";
                }
                newRes = "1";
                ll_sid = object.optString("llsid");
                package_name = object.optString("package_name");
                feed_id = object.optString("feed_id");
                // Items without a package name are attributed to com.wyyl.cla.
                if (StringUtils.isBlank(package_name)) {
                    package_name = "com.wyyl.cla";
                }
                updateTime = object.optString("publishTime");
                extraInfo1 = object.optString("channelTag");
                infoType = object.optString("infoType");
                imgType = object.optInt("imgType");
                isVideo = object.optBoolean("is_video");
                if ("video".equals(infoType)) {
                    int durationTime = object.optInt("duration", 0);
                    // Formats seconds as minutes, then the tens digit and ones digit of the
                    // remaining seconds, with no hour part. Example: 125 gives "2:05" and 3725
                    // gives "62:05".
                    duration = (durationTime / 60) + ":" + ((durationTime % 60) / 10) + ((durationTime % 60) % 10);
                    // imgType 2 marks a long video, but an explicit is_long_video key read further
                    // down overrides this.
                    if (imgType == 2) {
                        isLongVideo = true;
                    }
                    isVideo = true;
                }
                // isRecommend is set only when the caller passes 1 and the item has a non-blank
                // infoType.
                if (onlyRecommend == 1 && StringUtils.isNotBlank(infoType)) {
                    isRecommend = true;
                } else {
                    isRecommend = false;
                }
                start_protocal = object.optString("start_protocal");
                source_from = object.optString("source_from");
                isVertical = object.optBoolean("is_vertical", false);
                isLongVideo = object.optBoolean("is_long_video", isLongVideo);
                uri = object.optString("start_uri");
                source = object.optString("source");
                category = object.optString("category");
                // The display name is taken from app_name. Without it, and without a source, the
                // apkName key or a fixed fallback name is used. With a source, the mapped category
                // name wins, and the source itself is used when the mapping is empty.
                apkName = object.optString("app_name", "");
                if (TextUtils.isEmpty(apkName)) {
                    if (TextUtils.isEmpty(source)) {
                        if (StringUtils.isNotBlank(object.optString("apkName"))) {
                            apkName = object.optString("apkName");
                        } else {
                            apkName = "\u95ea\u7535\u8d44\u8baf";
                        }
                    } else {
                        String rsStr = FeedWyylRecommendView.mapCategoryName(category);
                        if (TextUtils.isEmpty(rsStr)) {
                            apkName = source;
                        } else {
                            apkName = rsStr;
                        }
                    }
                }
                feed_type = object.optString("feed_type");
                // Thumbnail objects come first, and only those with a non-empty url are kept;
                // multi_pics entries are appended after them. A null thumbnail entry throws and
                // ends parsing, leaving the fields read so far.
                JSONArray multiPics = object.optJSONArray("thumbnails");
                if (multiPics != null) {
                    for (int i = 0; i < multiPics.length(); i++) {
                        JSONObject picString = multiPics.optJSONObject(i);
                        String url = picString.optString("url");
                        int pic_width = picString.optInt("width");
                        int pic_height = picString.optInt("height");
                        PicItem item1 = new PicItem();
                        item1.img = url;
                        item1.pic_width = pic_width;
                        item1.pic_height = pic_height;
                        if (!TextUtils.isEmpty(url)) {
                            pics.add(item1);
                        }
                    }
                }
                JSONArray multiPics2 = object.optJSONArray("multi_pics");

                if (multiPics2 != null) {
                    for (int i = 0; i < multiPics2.length(); i++) {
                        String picString = multiPics2.optString(i);
                        PicItem item1 = PicItem.parse(picString);
                        if (item1 != null) {
                            pics.add(item1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String logMessage = e.getMessage();
            }
        }

        public int getPictureNumber() {
            return pics.size();
        }

        /**
         * videoTime is overwritten each time, while viewTime only grows. Example: 30 followed by
         * 20 leaves viewTime at 30.
         */
        public void updateViewTime(long videoTime, long viewTime) {
            this.videoTime = videoTime;
            if (this.viewTime < viewTime) {
                this.viewTime = viewTime;
            }
        }

        /**
         * The index must be non-negative. An index past the end returns "" here and 0 from the
         * size getters below.
         */
        public String getImgUrl(int index) {
            if (pics.size() > index) {
                return pics.get(index).img;
            }
            return "";
        }

        public int getPicHeight(int index) {

            if (pics.size() > index) {
                return pics.get(index).pic_height;
            }
            return 0;
        }

        public int getPicWidth(int index) {
            if (pics.size() > index) {
                return pics.get(index).pic_width;
            }
            return 0;
        }

        /**
         * items stays null when the string is empty or not a JSON array. Each element is read as a
         * string and parsed with the standard constructor.
         */
        private void parseSubItems(String subItems) {
            if (TextUtils.isEmpty(subItems)) {
                return;
            }
            try {
                JSONArray subItemArray = new JSONArray(subItems);
                items = new ArrayList<>();
                for (int i = 0; i < subItemArray.length(); i++) {
                    String item = subItemArray.optString(i);
                    FeedItem feedItem = new FeedItem(item);
                    items.add(feedItem);
                }
            } catch (Exception e) {
                String tag = "parseSubItems error=" + e.getLocalizedMessage();
            }
        }

        /**
         * Writes the keys the standard constructor reads, so new FeedItem(toString(x)) restores
         * the common fields. Pictures are written in PicItem's string form, and sub-items as a
         * string produced by toString(ArrayList). Fields such as ll_sid, imgType and is_new_res
         * are not written, so they are lost on a round trip; cost and process are written but the
         * constructor does not read them back.
         */
        public static String toString(FeedItem feedItem) {
            String result = "";
            try {
                JSONObject item = new JSONObject();
                item.put("feed_id", feedItem.feed_id);
                item.put("package_name", feedItem.package_name);
                item.put("app_name", feedItem.apkName);
                item.put("id", feedItem.id);
                item.put("title", feedItem.title);
                item.put("content", feedItem.content);
                item.put("uri", feedItem.uri);
                item.put("url", feedItem.url);
                item.put("is_vertical", feedItem.isVertical);
                item.put("is_video", feedItem.isVideo);
                item.put("is_long_video", feedItem.isLongVideo);
                item.put("author", feedItem.author);
                item.put("author_pic", feedItem.authorPic);
                item.put("update_time", feedItem.updateTime);
                item.put("newest_episode", feedItem.newestEpisode);
                item.put("all_episode", feedItem.allEpisode);
                item.put("duration", feedItem.duration);
                item.put("score", feedItem.score);
                item.put("infos", feedItem.infos);
                item.put("actors", feedItem.actors);
                item.put("tags", feedItem.tags);
                item.put("infoType", feedItem.infoType);
                JSONArray tmpArray = new JSONArray();
                for (int i = 0; i < feedItem.pics.size(); i++) {
                    tmpArray.put(feedItem.pics.get(i).toString());
                }
                item.put("multi_pics", tmpArray);
                item.put("sub_items", toString(feedItem.items));
                item.put("start_protocal", feedItem.start_protocal);
                item.put("extraInfo1", feedItem.extraInfo1);
                item.put("extraInfo2", feedItem.extraInfo2);
                item.put("extraInfo3", feedItem.extraInfo3);
                item.put("applet_path", feedItem.applet_path);
                item.put("applet_id", feedItem.applet_id);
                item.put("videoPlayTag", feedItem.videoPlayTag);
                item.put("feed_type", feedItem.feed_type);
                item.put("cost", feedItem.cost);
                item.put("process", feedItem.process);
                result = item.toString();
            } catch (Exception e) {
                String logMessage = "error=" + e.getLocalizedMessage();
            }
            return result;
        }

        /**
         * Uses the key names read by the two-argument constructor, so such items can be rebuilt in
         * the com.wyyl.cla format, pictures included as url, width and height.
         */
        public static String toStringNew(FeedItem feedItem) {
            String result = "";
            try {
                JSONObject item = new JSONObject();
                item.put("infoId", feedItem.id);
                item.put("title", feedItem.title);
                item.put("summary", feedItem.content);
                item.put("llsid", feedItem.ll_sid);
                item.put("publishTime", feedItem.updateTime);
                item.put("channelTag", feedItem.extraInfo1);
                item.put("infoType", feedItem.infoType);
                item.put("imgType", feedItem.imgType);
                item.put("apkName", feedItem.apkName);

                JSONArray tmpArray = new JSONArray();
                for (int i = 0; i < feedItem.pics.size(); i++) {
                    JSONObject image = new JSONObject();
                    image.put("url", feedItem.pics.get(i).img);
                    image.put("width", feedItem.pics.get(i).pic_width);
                    image.put("height", feedItem.pics.get(i).pic_height);
                    tmpArray.put(image);
                }
                item.put("thumbnails", tmpArray);
                result = item.toString();
            } catch (Exception e) {
                e.printStackTrace();
                String logMessage = e.getMessage();
            }
            return result;
        }

        /**
         * A null list yields an empty string, which parseSubItems treats as having no sub-items.
         */
        public static String toString(ArrayList<FeedItem> items) {
            String result = "";
            if (items != null) {
                try {
                    JSONArray array = new JSONArray();
                    for (FeedItem item : items) {
                        array.put(toString(item));
                    }
                    result = array.toString();
                } catch (Exception e) {
                    String logMessage = "error=" + e.getLocalizedMessage();
                }
            }
            return result;
        }
    }

    /**
     * Feed插件配置
     */
    static public class FeedPackageConfig {
        /**
         * Built by parseFeedConfig. activateTimespan and activateBlockCount default to 0 when the
         * configuration omits them.
         */
        public String packageName;
        public boolean localWebEnabled;
        public int preinstallOrder;
        //插件最小的版本号
        public int localMinVersionCode;
        public long activateTimespan = 0;
        public int activateBlockCount = 0;

        public FeedPackageConfig(String packageName, boolean localWebEnabled, int preinstallOrder, int localMinVersionCode) {
            this.packageName = packageName;
            this.localWebEnabled = localWebEnabled;
            this.preinstallOrder = preinstallOrder;
            this.localMinVersionCode = localMinVersionCode;
        }
    }

    /**
     * feeditem子项
     */
    public static class PicItem implements Serializable {
        public String img;
        public int pic_width;
        public int pic_height;

        /**
         * Returns null for an empty input, for invalid JSON, or for an entry without an img.
         * Callers rely on this null to skip the entry.
         */
        public static PicItem parse(String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            try {
                JSONObject object = new JSONObject(source);
                PicItem mPicItem = new PicItem();
                mPicItem.img = object.optString("img");
                mPicItem.pic_width = object.optInt("pic_width");
                mPicItem.pic_height = object.optInt("pic_height");
                if (TextUtils.isEmpty(mPicItem.img)) {
                    return null;
                }
                return mPicItem;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String toString() {
            JSONObject result = new JSONObject();
            try {
                result.put("img", img);
                result.put("pic_width", pic_width);
                result.put("pic_height", pic_height);
                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";

        }
    }

    public static FeedPackageConfig getFeedPackageConfig(String packageName) {
        // Returns null for a package absent from the last parsed configuration.
        return feedPackageConfigs.get(packageName);
    }

    public static boolean isFeedEnabled() {
        return true;
    }

    public static String getInstalledPluginJson() {
        // Reshapes the installed plugin map into an array of package_name, version_code,
        // package_type and extra_info, with local_feed_enabled always false. An entry that fails
        // to parse keeps type "normal" and version 0. The array order follows HashMap iteration
        // and is not fixed.
        JSONArray jsonArray = new JSONArray();
        HashMap<String, String> downloadPackage = getInstalledPluginInfo();
        if (downloadPackage != null && downloadPackage.size() > 0) {
            for (String key : downloadPackage.keySet()) {
                String packageName = key;
                String value = downloadPackage.get(key);
                JSONObject localFields;
                String type = "normal";
                int version_code = 0;
                try {
                    localFields = new JSONObject(value);
                    type = localFields.optString("type");
                    version_code = localFields.optInt("version_code");
                } catch (Exception e) {
                    e.printStackTrace();
                    localFields = null;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("package_name", packageName);
                    object.put("version_code", version_code);
                    object.put("local_feed_enabled", false);
                    object.put("package_type", type);
                    if (localFields != null) {
                        JSONObject extraInfo = localFields.optJSONObject("extra_info");
                        if (extraInfo != null) {
                            object.put("extra_info", extraInfo);
                        }
                    }
                    jsonArray.put(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray.toString();
    }
}
