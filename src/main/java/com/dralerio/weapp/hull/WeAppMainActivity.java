/*
 * Runs one mini-app per activity and process. onCreate normalises the launch extras, sets the
 * layout and calls initLaunch. initLaunch reads the app id, shows a splash, and builds the page
 * host (engine) together with the service client that receives activity and permission results. A
 * subclass then calls startParseWeAppPackage; a ready package with the current app id is opened by
 * the engine, and launchFinishTask fades the splash out to reveal contentLayout. onNewIntent
 * routes returned results, pre-create launches, switches to another app or navigates inside the
 * same one, and onDestroy ends the whole process.
 */
package com.dralerio.weapp.hull;

import IxdaLor.FragmentPermissionHost;
import IxdaLor.NavigationBar;
import IxdaLor.AppPageHost;
import IxdaLor.Logger;
import IxdaLor.MainThreadPoster;
import IxdaLor.NoOpExternalService;
import IxdaLor.PageWebView;
import IxdaLor.ProcessUtils2;
import IxdaLor.StatusBarUtils;
import IxdaLor.WeAppPage;
import IxdaLor.WxAppPackage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.weapp.WeAppImageLoaderHolder;
import com.dralerio.weapp.engine.WeAppActivityManager;
import com.dralerio.weapp.engine.WeAppTracker;
import com.dralerio.weapp.engine.export.FullScreenable;
import com.dralerio.weapp.engine.export.IExternalService;
import com.dralerio.weapp.engine.utils.ActivityUtil;
import com.dralerio.weapp.hull.ui.CircleImageView;
import com.dralerio.weapp.hull.ui.WeAppDotView;
import com.dralerio.weappimpl.R;
import com.tencent.smtt.sdk.ValueCallback;

import java.lang.reflect.Field;

public abstract class WeAppMainActivity extends AppCompatActivity
        implements NavigationBar.NavigationListener, FullScreenable {
    static final String logTag = WeAppMainActivity.class.getSimpleName();
    static {
        // 允许从资源中加载矢量图
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    View splashView;
    CircleImageView splashIconView;
    WeAppDotView splashDotView;
    FrameLayout contentLayout;
    /**
     * Created in initLaunch only after the app id check passes, so it stays null when that check
     * fails; clearContent and the package callback test for null, the lifecycle methods do not.
     */
    AppPageHost engine;
    FragmentPermissionHost serviceClient;
    /**
     * Read on the package parse callback to discard a package parsed for an app id that
     * onNewIntent has since replaced.
     */
    private volatile String appId;
    /**
     * Taken from the "debuglayout" boolean extra; when true, onResume turns on layout-bounds
     * drawing.
     */
    private boolean debugLayout;
    /**
     * True from onResume until onStop; onNewIntent uses it to decide whether a pre-create intent
     * should send the task to the background.
     */
    private boolean resumed;
    /**
     * Set when the launch intent carries the string "true" under "preCreate", and cleared by any
     * later real launch in onNewIntent.
     */
    private boolean preCreate;

    /**
     * Runs from onCreate, and again from onNewIntent after clearContent when the app id changes,
     * so each call rebuilds the engine, the service client and launchFinishTask. On an empty id it
     * reports, finishes and returns before any view or engine is set up.
     */
    private void initLaunch() {
        StatusBarUtils.setStatusBarMode(this, 0);
        StatusBarUtils.setStatusBarColor(this, 0xFFFFFFFF);
        Intent intent = getIntent();
        appId = intent.getStringExtra("appid");
        if (TextUtils.isEmpty(appId)) {
            onError("invalid appId", null);
            Logger.error(logTag, "invalid appId, can not start WeApp!");
            WeAppTracker.onLaunchEndEvent(intent, -1, "onCreate appId is empty");
            Toast.makeText(this, "应用的id不正确，请退出重试！", Toast.LENGTH_SHORT).show();
            ActivityUtil.finish(this);
            return;
        }

        debugLayout = intent.getBooleanExtra("debuglayout", false);
        final String title = intent.getStringExtra("title");
        final String iconUrl = intent.getStringExtra("icon_url");

        contentLayout = (FrameLayout) findViewById(R.id.weapp_content);
        splashView = findViewById(R.id.weapp_fl_splash);
        splashIconView = (CircleImageView) findViewById(R.id.weapp_iv_splash_icon);
        splashDotView = (WeAppDotView) findViewById(R.id.weapp_v_splash_dot);

        // contentLayout stays invisible until launchFinishTask runs; onStop treats that
        // invisibility as the user leaving during launch.
        contentLayout.setVisibility(View.INVISIBLE);
        splashView.setVisibility(View.VISIBLE);
        splashDotView.startAnimation();

        ((TextView) findViewById(R.id.weapp_tv_splash_title)).setText(title);
        if (TextUtils.isEmpty(iconUrl)) {
            splashIconView.setImageResource(R.drawable.weapp_default_logo);
        } else {
            setSplashIcon(iconUrl);
        }

        IExternalService externalService = getExternalService();
        // getExternalService is public and overridable, so a null from a subclass falls back to a
        // no-op service here.
        if (externalService == null) {
            externalService = new NoOpExternalService();
        }

        serviceClient = getServiceClient();
        engine = AppPageHost.create(this, this, externalService, serviceClient);
        // Records this activity and app id for the current process; onStop refreshes the same
        // record when the app goes to the background.
        WeAppActivityManager.get().updateInfoForCurrentProcess(this, appId);

        // Handed to engine.openPage and engine.navigate. The visibility check lets the fade run
        // only while content is still hidden, so calls after the content is shown do nothing.
        launchFinishTask = new Runnable() {
            @Override
            public void run() {
                if (contentLayout.getVisibility()!=View.VISIBLE){
                    Logger.debug(logTag, "we app launched!");

                    AlphaAnimation alpha = new AlphaAnimation(1, 0);
                    // Shrinks the icon from full size to zero around its own centre (pivot 0.5,
                    // 0.5) over the same 250 ms as the 1-to-0 alpha fade of the whole splash.
                    ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    alpha.setDuration(250);
                    scale.setDuration(250);
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // When the first page hides its navigation bar, the status bar is
                            // reset to white before the content appears.
                            if (engine.getCurrentPage() != null && engine.getCurrentPage().getNavigationBar().isHidden()) {
                                StatusBarUtils.resetStatusBar(WeAppMainActivity.this, 0xFFFFFFFF);
                            }
                            // The view swap and engine.destroyPage run as a separate main-thread
                            // task after the fade ends, not inside the listener callback.
                            MainThreadPoster.post(new Runnable() {
                                @Override
                                public void run() {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    splashView.setVisibility(View.INVISIBLE);
                                    splashDotView.stopAnimation();
                                    engine.destroyPage();
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    splashIconView.startAnimation(scale);
                    splashView.startAnimation(alpha);
                }
            }
        };
        // Looks up the process name and starts the next process on a new thread, once for every
        // initLaunch call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentProcessName = ProcessUtils2.getCurrentProcessName(WeAppMainActivity.this.getApplicationContext());
                WeAppActivityManager.get().startNextProcess(WeAppMainActivity.this.getApplicationContext(), currentProcessName);
            }
        }).start();
    }

    @Keep
    @SuppressWarnings("unused")
    public void onEvent(String event) {
    }

    /**
     * Called by onNewIntent after the activity has relaunched itself for a different app id.
     */
    @Keep
    protected abstract void onPackageChanged();

    @Keep
    @SuppressWarnings("unused")
    public IExternalService getExternalService() {
        return new NoOpExternalService();
    }

    /**
     * Default does nothing; initLaunch calls it with "invalid appId" and a null throwable when the
     * id is empty.
     */
    @Keep
    @SuppressWarnings("unused")
    public void onError(String errorMessage, Throwable error) {
    }

    @SuppressWarnings("unused")
    @Keep
    public CircleImageView getIconImageView() {
        return splashIconView;
    }

    @SuppressWarnings("unused")
    @Keep
    public FragmentPermissionHost getServiceClient() {
        return new FragmentPermissionHost(this);
    }

    /**
     * If the platform call throws, the failure is tracked, the activity is finished and false is
     * returned in place of the error.
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        try {
            return super.moveTaskToBack(nonRoot);
        } catch (Throwable e) {
            WeAppTracker.onExceptionEvent("move task to back error");
            ActivityUtil.finish(this);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        serviceClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Never calls super, so Back never finishes the activity here. With no page left the task goes
     * to the background; while the engine still has a page the press is consumed with no action.
     */
    @Override
    public final void onBackPressed() {
        if (!engine.hasPage()) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A restored instance has "state_flag" set by onSaveInstanceState; copying it into the
        // intent lets the package callback report a stale package with status 1 instead of -1.
        if (savedInstanceState != null) {
            boolean extra = savedInstanceState.getBoolean("state_flag");
            if (extra) {
                intent.putExtra("state_flag", true);
            }
        }
        // Example: start_time "1000" with now 7000 gives 6000 > 5000, so "7000" is stored; a
        // missing or non-numeric value makes parseLong throw and also stores now.
        long now = System.currentTimeMillis();
        String start_time = intent.getStringExtra("start_time");
        try {
            //防止 start_time 没有设置的情况
            //当设置 5 秒内认为合法，否则需要重新设置
            long value = Long.parseLong(start_time);
            if (now - value > 5000) {
                intent.putExtra("start_time", String.valueOf(now));
            }
        } catch (Exception e) {
            intent.putExtra("start_time", String.valueOf(now));
        }

        // Tracked after start_time is normalised, so the start event sees the corrected time.
        WeAppTracker.onLaunchStartEvent(intent);
        // Compared as a string, so only the string extra "true" counts; a boolean extra does not.
        preCreate = "true".equals(intent.getStringExtra("preCreate"));
        if (preCreate) {
            Logger.debug(logTag, "WeAppMainActivity onCreate, isPreCreate=true, appId=" + intent.getStringExtra("appid"));
            // The task is sent back before the layout is set, but the full launch still runs in
            // the background.
            moveTaskToBack(true);
        }

        setContentView(R.layout.weapp_activity_weapp);

        initLaunch();
    }

    @Override
    public void onDestroy() {
        // killProcess ends every thread and activity in this process, so nothing after it in this
        // process runs.
        super.onDestroy();

        //先清除窗体，再广播当前进程名，然后结束进程
        clearContent();
        WeAppMainReceiver.sendMainAction(getApplicationContext());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Does nothing when the engine was never created. The system UI is reset only when the current
     * page hid its navigation bar, matching the case launchFinishTask handles.
     */
    private void clearContent() {
        if (engine != null) {
            //重置状态栏颜色
            if (engine.getCurrentPage() != null && engine.getCurrentPage().getNavigationBar().isHidden()) {
                Window w = getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //SDK版本 >= 5.0
                    View decorView = w.getDecorView();
                    if (decorView != null) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//重置全屏等样式代码
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //4.4~5.0
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            contentLayout.setVisibility(View.INVISIBLE);
            contentLayout.removeAllViews();
            engine.destroy();
        }
    }

    @Override
    @Keep
    public void onNavigationBackClick() {
        onBackPressed();
    }

    @Override
    @Keep
    public void onNavigationOpCloseClick() {
        moveTaskToBack(true);
    }

    /**
     * The dialog is built only when the current page's web view reports isCanShare; otherwise
     * nothing is shown. Any exception is logged as a warning.
     */
    @Override
    @Keep
    public void onNavigationOpMoreClick() {
        try {
            //get options
            WeAppPage webView = engine.getCurrentPage();
            String[] options = null;
            if (webView != null) {
                PageWebView currentWebView = webView.getCurrentPageWebView();
                if (currentWebView != null && currentWebView.isCanShare()) {
                    options = new String[]{"转发"};
                }
            }
            if (options != null) {
                //show dialog
                final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
                final View view = View.inflate(this, R.layout.weapp_more_options, null);
                view.setBackgroundColor(0xFFFFFFFF);
                //设置列表子项
                ListView optionListView = (ListView) view.findViewById(R.id.list_view);
                optionListView.setAdapter(new ArrayAdapter<String>(this, R.layout.weapp_more_options_item, R.id.item_text, options));
                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list has a single entry, so position 0 is that entry; choosing it
                        // hides the engine's navigation before the dialog closes.
                        if (position == 0) {
                            engine.setNavigationVisible(false);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);

                //设置宽度全屏
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = getResources().getDisplayMetrics().widthPixels;//设置宽度
                view.setLayoutParams(lp);

                //设置dialog在底部
                Window win = dialog.getWindow();
                if (win != null) {
                    win.setGravity(Gravity.BOTTOM);
                }
                dialog.show();
            }
        } catch (Exception e) {
            Logger.warn(logTag, "showOptionDialog exception " + e);
        }
    }

    private Runnable launchFinishTask;

    /**
     * Checks run in a fixed order: share result, cross-process result, pre-create, empty app id,
     * then app switch or in-app navigation. The first two return before any launch tracking.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("share_back", false)) {
            //share back
            String eventName = intent.getStringExtra("share_event_name");
            int eventId = intent.getIntExtra("share_event_id", -1);
            int errorCode = intent.getIntExtra("share_error_code", -1);
            // Example: event name "x" with id 3 calls engine.onPageScroll("x", 3, errorCode); an
            // empty name or a missing id (-1) drops the result.
            if (!TextUtils.isEmpty(eventName) && eventId != -1) {
                engine.onPageScroll(eventName, eventId, errorCode);
            }
            return;
        }
        if (intent.getBooleanExtra("process_back", false)) {
            // request_code defaults to 0, and the result Intent is the parcelable stored under
            // "task_data_result".
            int requestCode = intent.getIntExtra("request_code", 0);
            Intent intent1 = intent.getParcelableExtra("task_data_result");
            serviceClient.onActivityResult(requestCode, requestCode, intent1);
            return;
        }
        WeAppTracker.onLaunchStartEvent(intent);

        String newAppId = intent.getStringExtra("appid");
        String path = intent.getStringExtra("pagepath");
        //预加载进程只做预加载处理
        if ("true".equals(intent.getStringExtra("preCreate"))) {
            // A pre-create intent leaves the task in front only when the app is being shown and
            // was not itself pre-created.
            if (preCreate || !resumed) {
                //小程序不是正在显示，则隐藏后台
                moveTaskToBack(true);
            }
            WeAppTracker.onLaunchEndEvent(intent, 1, null);
            return;
        }

        if (TextUtils.isEmpty(newAppId)) {
            WeAppTracker.onLaunchEndEvent(intent, -1, "onNewIntent appId is empty");
            return;
        }
        preCreate = false;
        // setIntent must come before initLaunch, which reads getIntent() for the new app id, title
        // and icon.
        if (!TextUtils.equals(newAppId, appId)) {
            setIntent(intent);
            clearContent();
            initLaunch();
            onPackageChanged();
        } else {
            // For the same app, a page path triggers navigation that reuses launchFinishTask;
            // without a path the launch is reported finished with status 1.
            if (!TextUtils.isEmpty(path)) {
                setIntent(intent);
                engine.navigate(intent, launchFinishTask);
            } else {
                WeAppTracker.onLaunchEndEvent(intent, 1, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        engine.onHide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        serviceClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        engine.onShow();

        // Posted to contentLayout so it runs once the window is attached; any reflection failure
        // is ignored and leaves normal drawing.
        if (debugLayout) {
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set the debug layout to show bounds
                        View view1 = getWindow().getDecorView();
                        // No public API to access this, so use Reflection
                        Field field = View.class.getDeclaredField("mAttachInfo");
                        field.setAccessible(true);
                        Object mAttachInfo = field.get(view1);
                        field = mAttachInfo.getClass().getDeclaredField("mDebugLayout");
                        field.setAccessible(true);
                        field.set(mAttachInfo, true);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super, so the flag is part of the saved bundle and is read back in
        // onCreate.
        outState.putBoolean("state_flag", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        resumed = false;
        // A launch left before content appeared is tagged with session_pause "1" and tracked as a
        // leave event.
        if (contentLayout.getVisibility() != View.VISIBLE) {
            Logger.debug(logTag, "user leave in launching");
            Intent intent = getIntent();
            intent.putExtra("session_pause", "1");//记录在页面加载中离开的情况
            WeAppTracker.onLaunchLeaveEvent(intent);
        }
        WeAppActivityManager.get().updateInfoForCurrentProcess(this, appId);//切后台时刷新状态
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Logger.debug(logTag, "onTrimMemory level:" + level);
    }

    @SuppressWarnings("deprecation")
    @Keep
    public final void setSplashIcon(String iconUrl) {
        // Does nothing for a null view or an empty URL; the default logo serves as both
        // placeholder and error image.
        if (splashIconView != null && !TextUtils.isEmpty(iconUrl)) {
            WeAppImageLoaderHolder.getLoader().displayImage(this, iconUrl, splashIconView, R.drawable.weapp_default_logo, R.drawable.weapp_default_logo);
        }
    }

    @Keep
    @SuppressWarnings("unused")
    public final void startParseWeAppPackage(final String appId, String pkgPath, final Intent intent) {
        WxAppPackage.open(appId, pkgPath, intent, new ValueCallback<WxAppPackage>() {
            @Override
            public void onReceiveValue(WxAppPackage wxAppPackage) {
                onPackageParsed(wxAppPackage);
            }

            private void onPackageParsed(WxAppPackage wxAppPackage) {
                String pkgAppId = wxAppPackage.getAppId();
                if (isFinishing() || isDestroyed()) {
                    Logger.error(logTag, "is finish, return");
                    WeAppTracker.onLaunchEndEvent(intent, -1, "activity destroyed");
                    return;
                }
                Logger.debug(logTag, String.format("parse package finish! mAppId:%s, package appId:%s", WeAppMainActivity.this.appId, pkgAppId));
                if (TextUtils.equals(WeAppMainActivity.this.appId, pkgAppId)) {
                    if (wxAppPackage.isReady()) {
                        if (engine == null || contentLayout == null) {
                            Logger.error(logTag, "WeAppEngine or MainLayout is null");
                            WeAppTracker.onLaunchEndEvent(intent, -1, "env is incorrect");
                            Toast.makeText(WeAppMainActivity.this, "应用环境出错，请退出重试！", Toast.LENGTH_SHORT).show();
                            ActivityUtil.finish(WeAppMainActivity.this);
                            return;
                        }
                        //设置最近预览缩略图和小程序标题
                        String title = intent.getStringExtra("title");
                        String iconUrl = intent.getStringExtra("icon_url");
                        int navigationBarColor = wxAppPackage.getNavigationBarColor();
                        // The recent-tasks entry uses the title and icon from the intent and the
                        // navigation bar colour from the package.
                        ActivityUtil.setTaskDescriptionFromUrl(WeAppMainActivity.this, iconUrl, title, navigationBarColor);
                        // The engine opens the page first; then any earlier children are removed
                        // and the engine's page container becomes the only child of contentLayout.
                        engine.openPage(wxAppPackage, intent, launchFinishTask);
                        contentLayout.removeAllViews();
                        contentLayout.addView(engine.getPageContainer());
                    } else {
                        Logger.error(logTag, "parse package error");
                        WeAppTracker.onLaunchEndEvent(intent, -1, "parse package error");
                        Toast.makeText(WeAppMainActivity.this, "应用包解析出错，请退出重试！", Toast.LENGTH_SHORT).show();
                        ActivityUtil.finish(WeAppMainActivity.this);
                    }
                } else {
                    Logger.warn(logTag, "parse package finish! appId different return!");
                    // A stale package is tracked with status 1 for a restored instance (state_flag
                    // set) and -1 otherwise.
                    int status = intent.getBooleanExtra("state_flag", false) ? 1 : -1;
                    WeAppTracker.onLaunchEndEvent(intent, status, "appId not current");
                }
            }
        });
    }

    @Override
    @Keep
    @SuppressWarnings("unused")
    public final boolean switchFullScreen(boolean fullScreen, boolean onPageScroll) {
        WeAppPage page = engine.getCurrentPage();
        if (page != null) {
            page.getNavigationBar().setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }

        Window w = getWindow();
        View decorView = w.getDecorView();
        int oldStatus = decorView.getSystemUiVisibility();
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Example: fullScreen true ORs all six flags into the current visibility; false clears
        // only those bits and keeps any other bits of oldStatus. The method always returns true.
        final int newStatus = fullScreen ? (oldStatus | flag) : (oldStatus & ~(flag));
        decorView.setSystemUiVisibility(newStatus);
        return true;
    }


}
