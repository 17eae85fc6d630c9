/*
 * Keeps a stack of mini-app pages inside one FrameLayout and carries out the routes launch,
 * navigateTo, redirectTo, navigateBack, reLaunch and switchTab. Each route posts its work to the
 * main thread through MainThreadPoster. It builds a page with createPage and opens a path on it.
 * In the open callback, which receives the web view id, it attaches or detaches pages, refreshes
 * the navigation bar from the page config, and reports the route to the service web view through
 * notifyAppRoute. The methods share currentPage, pageStack, the state field (0 before launch
 * finishes, 1 after, 2 once onDestroy runs) and the navigating flag, which lets only one
 * navigateTo, navigateBack or reLaunch run at a time. launch has to run first, because the other
 * routes read currentPage. onReady sets pageReady, which gates applyWindowStyle. onForeground and
 * onBackground register and release the network receiver and forward app events to the service.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout2.TwinklingRefreshLayout2;
import com.dralerio.weapp.engine.WeAppTracker;
import com.dralerio.weapp.engine.utils.ActivityUtil;
import com.tencent.smtt.sdk.ValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a DestroyListener, so the host's teardown reaches onDestroy, which marks the
 * manager dead and destroys every page.
 */
public class ViewManager implements AppPageHost.DestroyListener {
    private static final String TAG = "yb";
    /**
     * Network types passed to the service as they are; any other value is sent as "unknown", and
     * "none" is sent as not connected.
     */
    static final List<String> NETWORK_TYPES = Arrays.asList("wifi", "2g", "3g", "4g", "none", "unknown");
    /**
     * Held by onDestroy and notifyPullDownRefresh, so a pull-down notification cannot read
     * currentPage while pages are being torn down.
     */
    public final Object lock = new Object();
    InterfaceManager weApp;
    /**
     * Set to 1 at the end of the launch runnable and to 2 in onDestroy. It is volatile so the
     * posted runnables, callbacks and PendingTaskRunnable that check it see the latest write.
     */
    volatile int state = 0;
    /**
     * Holds every page made by createPage; routes remove pages as they destroy them, and onDestroy
     * destroys whatever remains. The back stack itself is the opener chain between pages, not the
     * order of this list.
     */
    private List<WeAppPage> pageStack;
    private volatile WeAppPage currentPage;
    private Activity activity;
    /**
     * Stored by launch and run by close once the page has loaded.
     */
    private Runnable readyCallback;
    /**
     * Set by navigateTo, navigateBack and reLaunch when they start, and cleared when their
     * transition ends or the open fails. A call made while it is set is dropped.
     */
    private AtomicBoolean navigating = new AtomicBoolean(false);
    private NavigationBar.NavigationListener callback;
    /**
     * Single slot: a newer scheduleReady call replaces the older task, and the older task's timer
     * then finds no match and does nothing.
     */
    Runnable pendingTask;
    private FrameLayout pageContainer;
    private NetworkChangeReceiver networkReceiver;
    /**
     * False until onReady; while false, applyWindowStyle returns without touching the status bar
     * or the page.
     */
    private boolean pageReady;

    public ViewManager(Activity activity, NavigationBar.NavigationListener callback, InterfaceManager weApp) {
        this.activity = activity;
        this.callback = callback;
        this.weApp = weApp;
        this.pageContainer = new FrameLayout(this.activity);
        pageStack = new ArrayList<>();
    }

    /**
     * Every page goes through here so that pageStack can destroy it later. The previous page
     * becomes the new page's opener; null makes a root page, on which updateNavigationBar hides
     * the back button.
     */
    private WeAppPage createPage(Activity activity, WindowConfig windowConfig, WeAppPage previous) {
        WeAppPage page = new WeAppPage(activity, callback, windowConfig, previous, weApp);
        pageStack.add(page);
        return page;
    }

    /**
     * The task runs at most once: after 500 ms through PendingTaskRunnable, or sooner from close's
     * 50 ms task, whichever finds it still pending. For example, if navigateTo schedules tA and a
     * redirectTo schedules tB within 500 ms, tA's timer sees pendingTask == tB and skips, so tA
     * never runs.
     */
    private void scheduleReady(Runnable runnable) {
        pendingTask = runnable;
        MainThreadPoster.postDelayed(new PendingTaskRunnable(this, runnable), 500);
    }

    /**
     * Splits the query off the path for the onAppRoute payload. For example, "pages/a?x=1&y=2"
     * gives path "pages/a" and query {"x":"1","y":"2"}. A repeated key keeps the first value that
     * getQueryParameter returns.
     */
    private JSONObject buildRouteParams(String openType, int index, String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            int i = path.indexOf("?");
            JSONObject query = new JSONObject();
            // Only a "?" after the first character splits the path; "?x=1" is sent whole with an
            // empty query.
            if (i > 0) {
                String url = path.substring(0, i);
                try {
                    Uri uri = Uri.parse(path);
                    for (String key : uri.getQueryParameterNames()) {
                        query.put(key, uri.getQueryParameter(key));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                path = url;
            }
            jsonObject.put("path", path);
            jsonObject.put("openType", openType);
            jsonObject.put("webviewId", index);
            jsonObject.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The null check and reset let onBackground and onDestroy both call this without unregistering
     * the same receiver twice.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            // Set before anything else so that posted runnables and open callbacks which check for
            // 2 stop touching pages that are being destroyed here.
            state = 2;
            currentPage = null;
            unregisterNetworkReceiver();
            for (WeAppPage p : pageStack) {
                p.onDestroy();
            }
            pageStack.clear();
        }
    }

    /**
     * Replaces the current page with a new one that has the same opener, so the depth of the back
     * stack stays the same. This route does not use the navigating flag, and the posted runnable
     * expects currentPage to be set already by launch.
     */
    public void redirectTo(final String url) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (state == 2) {
                    return;
                }
                WindowConfig windowConfig = new WindowConfig(weApp.getAppInfo().getPages(), false);
                final WeAppPage page = createPage(activity, windowConfig, currentPage.getOpenerWeappPage());
                final WeAppPage previous = currentPage;
                currentPage = page;
                page.attachToContainer(pageContainer);
                // Kept hidden while it loads; the scheduled task shows it only after the old page
                // is removed, so the old page stays on screen until then.
                page.setVisibility(View.INVISIBLE);
                page.openPage(0, url, new ValueCallback<Integer>() {

                    @Override
                    public void onReceiveValue(Integer id) {
                        handleResult(id);
                    }

                    void handleResult(final Integer id) {
                        if (state == 2) {
                            return;
                        }
                        notifyAppRoute("redirectTo", id, url);
                        // Runs through scheduleReady, so the swap happens when close runs or after
                        // 500 ms, not as soon as the open callback fires.
                        scheduleReady(new Runnable() {
                            @Override
                            public void run() {
                                if (previous != null) {
                                    previous.detachFromContainer();
                                    previous.onDestroy();
                                    pageStack.remove(previous);
                                }
                                page.setVisibility(View.VISIBLE);
                            }
                        });
                        updateNavigationBar();
                    }

                });
                weApp.reportBeacon(weApp.getAppInfo().getAppId(), weApp.getAppInfo().getVersion(), weApp.getAppInfo().getSdkVersion(), url);
            }
        };
        MainThreadPoster.post(runnable);
    }

    /**
     * Sends "key:ok" for result 0, "key:fail cancel" for -2 and "key:fail" for any other value;
     * for example, key "scan" with result -1 gives errMsg "scan:fail". Nothing is sent before
     * launch completes, after destroy, or when there is no current page web view.
     */
    public void notifyInvokeResult(String key, int invokeId, int result) {
        if (state == 2 || state == 0 || currentPage == null
                || currentPage.getCurrentPageWebView() == null
        ) {
            return;
        }
        String resultStr;
        switch (result) {
            case 0: {
                resultStr = "ok";
                break;
            }
            case -2: {
                resultStr = "fail cancel";
                break;
            }
            default: {
                resultStr = "fail";
                break;
            }

        }
        Map<String, Object> map = new HashMap<>();
        map.put("errMsg", key + ":" + resultStr);
        JSONObject jsonObject = new JSONObject(map);
        weApp.getConfig().getServiceWebView().getWeixinJSCore().invokeCallback(invokeId, jsonObject.toString());
    }

    public void notifyAppRoute(String openType, int index, String path) {
        // The script is built on the calling thread, so the payload reflects the arguments at call
        // time; only the evaluation is posted to the main thread.
        final String script = "WeixinJSBridge.subscribeHandler(\"onAppRoute\", " + buildRouteParams(openType, index, path) + ");";
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                weApp.getConfig().getServiceWebView().evaluateJavascript(script, new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String ret) {
                        handleResult(ret);
                    }

                    // The return value of the script is ignored.
                    void handleResult(String ret) {
                    }
                });
            }
        };
        MainThreadPoster.post(runnable);
    }

    public void launch(final String launchPath, final Intent launchIntent, Runnable runnable, final long launchStart) {
        // Kept for close, which runs it once the first page has loaded.
        readyCallback = runnable;
        Runnable launchRunnable = new Runnable() {
            @Override
            public void run() {
                // 先创建Page WebView
                String entryPath = weApp.getAppInfo().getPages().optString("entryPagePath", "");
                // Without an entry path there is nothing to show, so the launch is tracked as
                // failed (status -1), a toast is shown and the activity is finished.
                if (TextUtils.isEmpty(entryPath)) {
                    Logger.error(TAG, "entry path is empty");
                    String launchAppId = weApp.getAppId();
                    long launchEnd = System.currentTimeMillis();
                    Map<String, String> map = new HashMap<>();
                    map.put("app_id", launchAppId);
                    map.put("status", "-1");
                    map.put("duration", String.valueOf(launchEnd - launchStart));
                    map.put("mode", launchIntent.getStringExtra("start_mode"));
                    map.put("start_from", launchIntent.getStringExtra("start_from"));
                    map.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                    map.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
                    WeAppTracker.onEvent("b_minapp_load_first_page", map);
                    WeAppTracker.onLaunchEndEvent(launchIntent, -1, "entry path is empty");
                    Toast.makeText(activity, "读取应用主页面配置失败，请退出重试！", Toast.LENGTH_SHORT).show();
                    ActivityUtil.finish(activity);
                    return;
                }
                // An empty launchPath falls back to the entry page.
                String pagePath = launchPath;
                if (TextUtils.isEmpty(pagePath)) {
                    pagePath = entryPath;
                }
                // The page gets a tab bar when it is the entry page, whether it was reached by an
                // empty launchPath or by naming the entry path.
                boolean isTabPage = TextUtils.isEmpty(launchPath) || entryPath.equals(launchPath);
                WindowConfig windowConfig = new WindowConfig(weApp.getAppInfo().getPages(), isTabPage);
                int tabIndex = 0;
                // Finds the tab whose url equals pagePath. With tab urls [home, mine], "mine"
                // gives 1; "detail" runs the loop to 2, which the check below resets to 0.
                for (; tabIndex < windowConfig.getTabBarItemCount(); tabIndex++) {
                    if (pagePath.equals(windowConfig.getTabBarItem(tabIndex).url)) {
                        break;
                    }
                }
                if (tabIndex >= windowConfig.getTabBarItemCount())
                    tabIndex = 0;

                currentPage = createPage(activity, windowConfig, null);
                final String finalPath = pagePath;
                // openPage returns null when the page web view cannot be created; on success, the
                // web view id arrives later in the callback.
                if (currentPage.openPage(tabIndex, pagePath, new ValueCallback<Integer>() {

                    @Override
                    public void onReceiveValue(Integer id) {
                        handleResult(id);
                    }

                    void handleResult(final Integer id) {
                        // Re-posted so that attaching and reporting run as their own main-thread
                        // task; the state check drops them if the manager was destroyed meanwhile.
                        MainThreadPoster.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state == 2) {
                                    return;
                                }
                                currentPage.attachToContainer(pageContainer);
                                updateNavigationBar();
                                notifyAppRoute("appLaunch", id, finalPath);
                                long launchEnd = System.currentTimeMillis();
                                Map<String, String> map = new HashMap<>();
                                map.put("app_id", weApp.getAppId());
                                map.put("status", "1");
                                map.put("duration", String.valueOf(launchEnd - launchStart));
                                map.put("mode", launchIntent.getStringExtra("start_mode"));
                                map.put("start_from", launchIntent.getStringExtra("start_from"));
                                map.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                                map.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
                                WeAppTracker.onEvent("b_minapp_load_first_page", map);
                                WeAppTracker.onLaunchEndEvent(launchIntent, 1, null);
                            }
                        });
                    }


                }) == null) {
                    // Same failure handling as the empty-entry case, with its own reason string
                    // and toast.
                    Logger.error(TAG, "failed to create page webview");
                    String launchAppId = weApp.getAppId();
                    long launchEnd = System.currentTimeMillis();
                    Map<String, String> map = new HashMap<>();
                    map.put("app_id", launchAppId);
                    map.put("status", "-1");
                    map.put("duration", String.valueOf(launchEnd - launchStart));
                    map.put("mode", launchIntent.getStringExtra("start_mode"));
                    map.put("start_from", launchIntent.getStringExtra("start_from"));
                    map.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                    map.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
                    WeAppTracker.onEvent("b_minapp_load_first_page", map);
                    WeAppTracker.onLaunchEndEvent(launchIntent, -1, "create page webview fail");
                    Toast.makeText(activity, "打开应用主页面失败，请退出重试！", Toast.LENGTH_SHORT).show();
                    ActivityUtil.finish(activity);
                    return;
                }
                // A pull-down on the page is forwarded to notifyPullDownRefresh, which tells the
                // service the index of the page web view.
                currentPage.getRefreshLayout().setOnRefreshListener(new PageRefreshListener() {
                    @Override
                    public void onRefresh(TwinklingRefreshLayout2 layout) {
                        notifyPullDownRefresh();
                    }
                });
                weApp.reportBeacon(weApp.getAppInfo().getAppId(), weApp.getAppInfo().getVersion(), weApp.getAppInfo().getSdkVersion(), pagePath);
                // From here on, notifyInvokeResult, notifyShareAppMessage and
                // notifyPullDownRefresh stop returning early because of state 0.
                state = 1;
            }
        };

        MainThreadPoster.post(launchRunnable);
    }

    /**
     * Expects currentPage to be set once pageReady is true. The status bar changes only when a
     * text style is given; the page colors are set in every case that passes the guard.
     */
    public void applyWindowStyle(String navigationBarTextStyle, String navigationBarBackgroundColor, String backgroundColor) {
        if (!pageReady) {
            return;
        }
        if (!TextUtils.isEmpty(navigationBarTextStyle)) {
            // While the navigation bar is visible, the status bar takes the navigation bar
            // background color, normalized by ColorUtils before parsing; when the bar is hidden,
            // the status bar mode is set to 0 instead.
            if (!currentPage.getNavigationBar().isHidden()) {
                StatusBarUtils.setStatusBarColor(activity, Color.parseColor(ColorUtils.normalizeColor(navigationBarBackgroundColor)));
            } else {
                StatusBarUtils.setStatusBarMode(activity, 0);
            }
            // Matching ignores case. Dark values map to style 0 and light values to style 1; any
            // other text, for example "red", leaves the status bar style unchanged.
            switch (navigationBarTextStyle.toLowerCase()) {
                case "#000":
                case "#000000":
                case "black":
                case "dark":
                    StatusBarUtils.setStatusBarStyle(activity, 0);
                    break;
                case "#fff":
                case "#ffffff":
                case "white":
                case "light":
                    StatusBarUtils.setStatusBarStyle(activity, 1);
                    break;
            }
        }

        currentPage.setNavigationBarColors(navigationBarTextStyle, navigationBarBackgroundColor, backgroundColor);
    }

    /**
     * A missing title becomes an empty string, pull-down refresh defaults to off, and the colors
     * default to black text on white, the same defaults onReady uses.
     */
    public void applyPageConfig(JSONObject config) {
        if (currentPage != null) {
            currentPage.getNavigationBar().setTitle(config.optString("navigationBarTitleText"));
            currentPage.setRefreshEnable(config.optBoolean("enablePullDownRefresh", false));
            applyWindowStyle(config.optString("navigationBarTextStyle", "black"), config.optString("navigationBarBackgroundColor", "#ffffff"), config.optString("backgroundColor", "#ffffff"));
        }
    }

    /**
     * Lets the current page's content bounce past its ends, or stops it.
     */
    public void setBounceEnabled(final boolean enable) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null) {
                    currentPage.getRefreshLayout().setEnableOverScroll(enable);
                }
            }
        });
    }

    /**
     * Posted, so the current page is looked up when the task runs rather than when this is called.
     */
    public void setRefreshEnable(final boolean enable) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null) {
                    currentPage.setRefreshEnable(enable);
                }
            }
        });
    }

    /**
     * Returns false when the manager is destroyed, has no page, or the current page is the root,
     * so there is nothing to go back to. Returns true both when a navigation is already running
     * (this call is dropped) and when the back step has been scheduled.
     */
    public boolean navigateBack(final int delta) {
        if (state == 2 || currentPage == null || currentPage.getOpenerWeappPage() == null) {
            return false;
        } else if (!navigating.compareAndSet(false, true)) {
            return true;
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the stack can change between the
                    // call and the run; the flag is cleared so that later navigation is not
                    // blocked.
                    if (currentPage == null || currentPage.getOpenerWeappPage() == null) {
                        navigating.set(false);
                        return;
                    }
                    final WeAppPage previous = currentPage;
                    previous.setRefreshEnable(false);
                    WeAppPage page = currentPage;
                    final List<WeAppPage> toDestroyList = new ArrayList<>();
                    // 最多回退delta层，但保留堆栈最底部的页面
                    for (int i = 0; i < delta && page.getOpenerWeappPage() != null; i++) {
                        toDestroyList.add(page);
                        page = page.getOpenerWeappPage();
                    }
                    currentPage = page;
                    // Slides the target page in from one page width to the left; the popped pages
                    // are destroyed only when the animation ends.
                    Animation animation = new TranslateAnimation(-previous.getMeasuredWidth(), 0, 0, 0);
                    animation.setDuration(250);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (state == 2) {
                                return;
                            }
                            for (WeAppPage p : toDestroyList) {
                                p.detachFromContainer();
                                p.onDestroy();
                                pageStack.remove(p);
                            }
                            // The navigation bar is refreshed only after the popped pages are
                            // gone, and the flag is cleared before the revealed page resumes.
                            updateNavigationBar();
                            navigating.set(false);
                            currentPage.onResume2();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    page.startAnimation(animation);
                    PageWebView currentPageWebView = page.getCurrentPageWebView();
                    // The route is reported at once with the target page web view's index and
                    // path, without waiting for the animation to finish.
                    notifyAppRoute("navigateBack", currentPageWebView.getIndex(), currentPageWebView.getPagePath());
                    // Brings the target page to the front so it covers the pages being popped
                    // while it slides in.
                    pageContainer.bringChildToFront(page);
                }
            };
            MainThreadPoster.post(runnable);
        }
        return true;
    }

    public WeAppPage getCurrentPage() {
        return currentPage;
    }

    public void reLaunch(final String path) {
        // A reLaunch that arrives while another navigation is running is dropped without any
        // signal to the caller.
        if (navigating.compareAndSet(false, true)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (state == 2) {
                        return;
                    }
                    final List<WeAppPage> stackToDestroy = new ArrayList<>();
                    // Collects the whole opener chain, from the current page down to the root, so
                    // that every existing page can be destroyed once the new one is shown.
                    WeAppPage p = currentPage;
                    while (p != null) {
                        stackToDestroy.add(p);
                        p = p.getOpenerWeappPage();
                    }

                    boolean isTabPage = true;
                    WindowConfig windowConfig = new WindowConfig(weApp.getAppInfo().getPages(), isTabPage);

                    int index;
                    // The tab lookup ignores the query. For example, "pages/home?x=1" is matched
                    // as "pages/home", while "?x=1" is matched whole because a "?" at position 0
                    // is not treated as a split.
                    int optPlace = path.indexOf("?");
                    if (optPlace <= 0) {
                        optPlace = path.length();
                    }
                    String targetPath = path.substring(0, optPlace);
                    if (!TextUtils.isEmpty(targetPath)) {
                        for (index = 0; index < windowConfig.getTabBarItemCount()
                                && !targetPath.equals(windowConfig.getTabBarItem(index).url); index++) {
                        }
                        // If no tab url matches, the new page is created with no window config and
                        // index 0. An empty path keeps isTabPage true and opens tab 0.
                        if (index >= windowConfig.getTabBarItemCount()) {
                            index = 0;
                            isTabPage = false;
                        }
                    } else {
                        index = 0;
                    }
                    // Created without an opener, so the new page becomes the root of a fresh
                    // stack.
                    final WeAppPage newPageWithoutTabBar = createPage(activity, isTabPage ? windowConfig : null, null);
                    if (newPageWithoutTabBar.openPage(index, path, new ValueCallback<Integer>() {

                        @Override
                        public void onReceiveValue(Integer id) {
                            handleResult(id);
                        }

                        void handleResult(final Integer id) {
                            MainThreadPoster.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (state == 2) {
                                        return;
                                    }
                                    // The old pages are destroyed only after the new page is
                                    // attached and made current, so the container is never left
                                    // empty.
                                    newPageWithoutTabBar.attachToContainer(pageContainer);
                                    currentPage = newPageWithoutTabBar;
                                    updateNavigationBar();
                                    navigating.set(false);
                                    notifyAppRoute("reLaunch", id, path);
                                    for (WeAppPage p : stackToDestroy) {
                                        p.detachFromContainer();
                                        p.onDestroy();
                                        pageStack.remove(p);
                                    }
                                }
                            });
                        }

                    }) == null) {
                        // A failed open leaves the old stack in place and only clears the flag.
                        navigating.set(false);
                    } else {
                        weApp.reportBeacon(weApp.getAppInfo().getAppId(), weApp.getAppInfo().getVersion(), weApp.getAppInfo().getSdkVersion(), path);
                    }
                }
            };
            MainThreadPoster.post(runnable);
        }
    }

    public void notifyShareAppMessage(boolean fromShareButton) {
        if (state == 2 || state == 0 || currentPage == null || currentPage.getCurrentPageWebView() == null) {
            return;
        }
        int index = currentPage.getCurrentPageWebView().getIndex();
        Map<String, Object> data = new HashMap<>();
        data.put("fromShareButton", fromShareButton);
        final JSONObject jsonObject = new JSONObject(data);
        // Sends the payload, the page web view index and that index in brackets. For example,
        // index 3 gives …,{"fromShareButton":true},3,"[3]").
        String script = "WeixinJSBridge.subscribeHandler(\"onShareAppMessage\"," + jsonObject.toString() + "," + index + ",\"[" + index + "]\")";
        weApp.getConfig().getServiceWebView().evaluateJavascript(script, null);
    }

    public ViewGroup getPageContainer() {
        return pageContainer;
    }

    public void navigateTo(final String path) {
        // A navigateTo that arrives while another navigation is running is dropped.
        if (navigating.compareAndSet(false, true)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (state == 2) {
                        return;
                    }
                    WindowConfig windowConfig = new WindowConfig(weApp.getAppInfo().getPages(), false);
                    // The current page becomes the opener of the new page, which is how
                    // navigateBack and switchTab later walk back to it.
                    final WeAppPage newPageWithoutTabBar = createPage(activity, windowConfig, currentPage);
                    final WeAppPage previous = currentPage;
                    currentPage = newPageWithoutTabBar;
                    currentPage.setRefreshEnable(false);
                    newPageWithoutTabBar.attachToContainer(pageContainer);
                    // Attached but hidden. The scheduled animation makes it visible when it
                    // starts, so the previous page stays in view until then.
                    newPageWithoutTabBar.setVisibility(View.INVISIBLE);

                    if (newPageWithoutTabBar.openPage(0, path, new ValueCallback<Integer>() {
                        @Override
                        public void onReceiveValue(Integer id) {
                            handleResult(id);
                        }

                        void handleResult(final Integer id) {
                            if (state == 2) {
                                return;
                            }
                            notifyAppRoute("navigateTo", id, path);
                            scheduleReady(new Runnable() {
                                @Override
                                public void run() {
                                    // Slides the new page in from one page width to the right; the
                                    // previous page is paused, not destroyed, so going back can
                                    // resume it.
                                    Animation animation = new TranslateAnimation(previous.getMeasuredWidth(), 0, 0, 0);
                                    animation.setDuration(250);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            currentPage.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            previous.onPause();
                                            navigating.set(false);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    currentPage.startAnimation(animation);

                                }
                            });
                            // Runs right after scheduling, so the navigation bar already reflects
                            // the new page before the animation starts.
                            updateNavigationBar();
                        }

                    }) == null) {
                        // Drops the page that failed to open and clears the flag, so a failed open
                        // does not block later navigation.
                        newPageWithoutTabBar.detachFromContainer();
                        newPageWithoutTabBar.onDestroy();
                        pageStack.remove(newPageWithoutTabBar);
                        currentPage = previous;
                        navigating.set(false);
                    } else {
                        weApp.reportBeacon(weApp.getAppInfo().getAppId(), weApp.getAppInfo().getVersion(), weApp.getAppInfo().getSdkVersion(), path);
                    }
                }
            };
            MainThreadPoster.post(runnable);
        }
    }

    public void refreshPage() {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null) {
                    currentPage.stopRefresh();
                }
            }
        });
    }

    public void switchTab(final String path) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (state == 2) {
                    return;
                }
                // 从堆栈获取存在未销毁的TabPage并切换页面
                WeAppPage page = currentPage;
                // Pops pages until one with the tab bar enabled is found, destroying each popped
                // page. Example: with stack T←X←Y, where only T has tabs, Y and X are destroyed
                // and T switches to the path.
                while (page != null && !page.isTabBarEnabled()) {
                    page.detachFromContainer();
                    page.onDestroy();
                    pageStack.remove(page);
                    page = page.getOpenerWeappPage();
                }
                if (page != null) {
                    currentPage = page;
                    currentPage.attachToContainer(pageContainer);
                    currentPage.switchTabByPath(path);
                    updateNavigationBar();
                    notifyAppRoute("switchTab", currentPage.getCurrentPageWebView().getIndex(), path);
                } else {
                    // No tab page was left; the loop above has destroyed the whole chain, so a new
                    // root tab page is built.
                    boolean isTabPage = true;
                    WindowConfig windowConfig = new WindowConfig(weApp.getAppInfo().getPages(), isTabPage);
                    int index = -1;
                    // The loop does not stop at the first match, so index ends as the last tab
                    // whose url equals path, or -1 when none does.
                    for (int i = 0; i < windowConfig.getTabBarItemCount(); i++) {
                        if (path.equals(windowConfig.getTabBarItem(i).url)) {
                            index = i;
                        }
                    }
                    final WeAppPage newPage = createPage(activity, windowConfig, null);
                    newPage.openPage(index, path, new ValueCallback<Integer>() {

                        @Override
                        public void onReceiveValue(Integer id) {
                            handleResult(id);
                        }

                        void handleResult(final Integer id) {
                            MainThreadPoster.post(new Runnable() {
                                @Override
                                public void run() {
                                    newPage.attachToContainer(pageContainer);
                                    currentPage = newPage;
                                    updateNavigationBar();
                                    notifyAppRoute("switchTab", id, path);
                                }
                            });
                        }
                    });
                }
                // Reported in both branches, before a newly created page has finished opening.
                weApp.reportBeacon(weApp.getAppInfo().getAppId(), weApp.getAppInfo().getVersion(), weApp.getAppInfo().getSdkVersion(), path);
            }
        });
    }

    public void showCurrentPage() {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null) {
                    currentPage.startRefresh();
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Tells the service bridge the page has loaded and runs the launch callback. 50 ms later it
     * runs any task still waiting from scheduleReady, ahead of its 500 ms timer; clearing
     * pendingTask keeps PendingTaskRunnable from running it again. Page web view pre-creation
     * starts right away.
     */
    public void close() {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                weApp.getServiceBridge().onResume();
                if (readyCallback != null) {
                    readyCallback.run();
                }
            }
        });
        MainThreadPoster.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingTask != null) {
                    pendingTask.run();
                    pendingTask = null;
                }

            }
        }, 50);
        WebViewCache.getInstance().preCreatePageWebView(activity, weApp);
    }

    public void onReady() {
        // Set first so that applyWindowStyle below passes its guard.
        pageReady = true;
        if (currentPage != null) {
            currentPage.requestTabBarLayout();
            // Expects the current page to have a web view; the styles use the same defaults as
            // applyPageConfig.
            JSONObject config = currentPage.getCurrentPageWebView().getPageConfig();
            applyWindowStyle(config.optString("navigationBarTextStyle", "black"),
                    config.optString("navigationBarBackgroundColor", "#ffffff"),
                    config.optString("backgroundColor", "#ffffff"));
        }
    }

    public void onBackground() {

        if (getCurrentPage() != null) {
            getCurrentPage().onPause();
        }
        // The receiver is released while in the background, and onForeground registers a new one.
        unregisterNetworkReceiver();
        if (weApp != null && weApp.getConfig().getServiceWebView() != null) {
            weApp.getConfig().getServiceWebView().evaluateJavascript("WeixinJSBridge.subscribeHandler(\"onAppEnterBackground\");", null);
        }
    }

    public void onForeground() {
        if (getCurrentPage() != null) {
            getCurrentPage().onResume2();
        }
        // Registers at most once per foreground period, and never after destroy, so that
        // onDestroy's unregister is not undone.
        if (networkReceiver == null && state != 2) {
            networkReceiver = new NetworkChangeReceiver(new NetworkChangeReceiver.NetworkTypeListener() {
                @Override
                public void onNetworkTypeChanged(String networkType) {
                    if (weApp != null && weApp.getConfig() != null && weApp.getConfig().getServiceWebView() != null) {
                        // Any type outside NETWORK_TYPES, for example "5g", is sent as "unknown"
                        // with isConnected true; only "none" gives isConnected false.
                        if (!NETWORK_TYPES.contains(networkType)) {
                            networkType = "unknown";
                        }
                        JSONObject data = new JSONObject();
                        try {
                            data.put("isConnected", !networkType.equals("none"));
                            data.put("networkType", networkType);
                        } catch (JSONException e) {

                        }
                        String script = "WeixinJSBridge.subscribeHandler(\"onNetworkStatusChange\", " + data.toString() + ");";
                        weApp.getConfig().getServiceWebView().evaluateJavascript(script, null);
                    }
                }
            });
            // Listens for the system connectivity broadcast; the receiver turns it into the
            // network type string handled above.
            activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (weApp != null && weApp.getConfig().getServiceWebView() != null) {
            weApp.getConfig().getServiceWebView().evaluateJavascript("WeixinJSBridge.subscribeHandler(\"onAppEnterForeground\");", null);
        }
    }

    /**
     * Called after each route change: the back button is shown only when the page has an opener,
     * and the page config then resets the title, the pull-down setting and the colors.
     */
    public void updateNavigationBar() {
        if (currentPage != null) {
            if (currentPage.getOpenerWeappPage() == null) {
                currentPage.getNavigationBar().hideBackButton();
            } else {
                currentPage.getNavigationBar().showBackButton();

            }
            applyPageConfig(currentPage.getCurrentPageWebView().getPageConfig());
        }
    }

    public void notifyPullDownRefresh() {
        synchronized (lock) {
            if (state == 2 || state == 0 || currentPage == null || currentPage.getCurrentPageWebView() == null) {
                return;
            }
            int index = currentPage.getCurrentPageWebView().getIndex();
            // Sends the index of the page web view both as a number and in brackets, as
            // notifyShareAppMessage does; an empty object is the payload.
            weApp.getConfig().getServiceWebView().evaluateJavascript("WeixinJSBridge.subscribeHandler(\"onPullDownRefresh\",{}," + index + ",\"[" + index + "]\")", null);
        }
    }
}
