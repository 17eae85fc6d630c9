/*
 * Splash screen that holds back startup until a first-run agreement dialog is dismissed. It then
 * initializes the ad, config, feed and review-status state. It either shows a splash ad or moves
 * straight on, and finally opens AppBoxHomeActivity with extras taken from the launch intent. The
 * calls run in a fixed order: handleUserAgreement, then initsdk, then initInfo, which starts
 * handFlagStatus and initAdInfo. Navigation can be triggered by the polling runnable, the
 * five-second fallback message, the ad listener or a return from an ad click, so the shared flags
 * mHasLoaded, httpFinished, isMarketMode, paused and adClicked decide which trigger acts.
 */
package c.l.a.views;

import IxdaLor.AdController;
import IxdaLor.AdFlags;
import IxdaLor.AdLoader;
import IxdaLor.ActivityCleaner;
import IxdaLor.ApiClient;
import IxdaLor.AppConfig2;
import IxdaLor.RewardManager;
import IxdaLor.ChannelUtils;
import IxdaLor.EventTracker;
import IxdaLor.FeedJarLoader;
import IxdaLor.LiteMallConfigManager;
import IxdaLor.NetworkUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.SharedPrefs;
import IxdaLor.StatisticsReporter;
import IxdaLor.StatusBarHelper;
import IxdaLor.TabConfig;
import IxdaLor.ToastUtils;
import IxdaLor.TopAppHelper;
import IxdaLor.UserManager;
import IxdaLor.WeakHandler;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.service.CloudControlService;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.eventreport.WelcomePageEventReport;
import c.l.a.views.x5webkit.X5WebActivity;

import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AppBoxWelcomeActivity extends AppCompatActivity implements WeakHandler.MessageCallback {
    private static String TAG = "test_start";
    /**
     * Message code posted to mAdHandler as the five-second fallback; handleMsg reacts only to this
     * value.
     */
    private static final int MSG_GO_MAIN = 1;
    private final Handler handler = new Handler();

    /**
     * Set to true by every branch of handFlagStatus, including both network callbacks;
     * startActivityRun polls it before navigating.
     */
    private boolean httpFinished = false;
    /**
     * Sent to the home screen as the "isMarketMode" extra; because it starts as true, opening home
     * before the review answer arrives means opening it in market mode.
     */
    private boolean isMarketMode = true;
    /**
     * With the 500 ms repost this caps the wait at four extra polls, roughly two seconds after the
     * first run.
     */
    private static final int maxCheckCount = 4;
    public String calling_pkg_name = null;
    /**
     * Delivers messages to handleMsg and holds the fallback message; it is cleared when an ad
     * shows, is clicked or is skipped.
     */
    private WeakHandler mAdHandler = new WeakHandler(this);
    private FrameLayout adPanel;
    private RelativeLayout splashAd;
    private boolean paused = false;
    private boolean adClicked = false;
    /**
     * Set at the start of switchToActivity so that later fallback or ad callbacks do not launch
     * home a second time.
     */
    private boolean mHasLoaded;
    private int checkCount = 0;
    public static long adLoadingTime;
    long welcomeOnCreateTime;
    long adShowTime;
    /**
     * Example: if it is first run at t=0 while httpFinished is false, checkCount goes 0 to 4
     * across reposts at 500, 1000, 1500 and 2000 ms, and the run at 2000 ms navigates whether or
     * not the request has finished.
     */
    final Runnable startActivityRun = new Runnable() {

        @Override
        public void run() {
            // wait for the review status request a few times before leaving the splash
            if (!httpFinished && checkCount < maxCheckCount) {
                // Reposted on the plain handler, which onDestroy clears so a pending poll cannot
                // fire after destruction.
                handler.postDelayed(startActivityRun, 500);
                checkCount++;
                return;
            }
            switchToActivity();
            // Finishing here removes the splash from the back stack once home is started.
            finish();
        }
    };

    private Dialog infoProtectedDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar();

        setContentView(R.layout.activity_welcome);

        // Everything else waits behind this call, so on first launch no SDK init, ad or navigation
        // happens until the agreement dialog is dismissed.
        handleUserAgreement();
    }

    private void initsdk() {
        AdLoader.init(getApplicationContext(), false, ChannelUtils.getChannel(getApplicationContext()));

        TopAppHelper.getInstance().refresh();
        // Taken after the agreement step, so on first launch it measures from dialog dismissal
        // rather than from onCreate.
        welcomeOnCreateTime = System.currentTimeMillis();
        // Kept until switchToActivity forwards it to the home screen and clears it.
        calling_pkg_name = WelcomePageEventReport.reportAutoOpenEvent(this);
    }

    private void handleUserAgreement() {
        // A missing preference counts as a first launch.
        boolean isFirst = SharedPrefs.getBoolean2("file_user_data", "is_first_enter", true);
        if (isFirst) {
            RewardManager.disableTimerGate();
            infoProtectedDialog = DialogUtil.showInfoProtectedDialog(this, new DialogUtil.OnUserDialogClickListener() {
                @Override
                public void onUserAgreementClick(int id) {
                    // The URL is preset, so id 1 and any unrecognized id open the user agreement
                    // and only id 2 opens the privacy policy.
                    String url = AppConfig2.userAgreementUrl;
                    if (id == 1) {
                        url = AppConfig2.userAgreementUrl;
                    } else if (id == 2) {
                        url = AppConfig2.privacyPolicyUrl;
                    }
                    X5WebActivity.startWebViewActivity(AppBoxWelcomeActivity.this, url);
                }
            });
            // The listener runs on every dismissal of the dialog: it stores the flag so the dialog
            // shows once, reinitializes the application, and then runs the same init chain as the
            // non-first branch.
            infoProtectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPrefs.putBoolean("file_user_data", "is_first_enter", false);
                    AppBoxApplication.instance.reinitialize();
                    initsdk();
                    initInfo();
                }
            });
            infoProtectedDialog.show();
        } else {
            initsdk();
            initInfo();
        }
    }

    private void initInfo() {
        // On the first-launch path this is reached from the dismiss listener, so the dialog is
        // already closing here.
        if (infoProtectedDialog != null) {
            infoProtectedDialog.dismiss();
        }

        // Fallback: if no ad shows or skips within five seconds, handleMsg runs startActivityRun.
        mAdHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000 * 5);
        // Started before initAdInfo so the review request is in flight while the ad loads.
        handFlagStatus();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接", Toast.LENGTH_SHORT);
        }

        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The screen height and bottomRect pair is saved on the first launch and updated on later
        // launches.
        int bottomRect = WelcomePageEventReport.reportAppPositionEvent(this);
        if (!UserManager.getInstance().hasWindowSize()) {
            UserManager.getInstance().saveWindowSize(screenHeight, bottomRect);
        } else {
            UserManager.getInstance().updateWindowSize(screenHeight, bottomRect);
        }

        //配置商城配置文件
        LiteMallConfigManager.getInstance().fetchConfig();

        //FLAG
        AdFlags.reset();

        TabConfig.requestTabSettings();
        //Feed

        if (FeedJarLoader.jarReady) {
            FeedHelper.initFeed(AppBoxApplication.getAppContext());
        } else {
            FeedJarLoader.pendingFeedUpdate = 0x01;
        }

        initAdInfo();
    }

    private void initAdInfo() {
        AdController.refreshAdSettings();

        // When slot 1041 is configured, the ad listener and the fallback drive navigation;
        // otherwise polling starts at once.
        if (AdController.hasAdSlot(1041)) {
            initSplashAd();
        } else {
            startActivityRun.run();
        }
    }

    private void handFlagStatus() {
        // Once a review answer of "accept" has been stored, later launches skip the request and
        // take the else branch with isMarketMode false.
        boolean activation = SharedPrefs.getBoolean2("file_user_data", "key_home_app_wall_activation", false);
        if (!activation && GlobalConfig.getInstance().isReviewCheckEnabled()) {
            // These four channels skip the request and always run in market mode.
            if (TextUtils.equals(GlobalConfig.getInstance().getChannelName(), "huawei") ||
                    TextUtils.equals(GlobalConfig.getInstance().getChannelName(), "oppo") ||
                    TextUtils.equals(GlobalConfig.getInstance().getChannelName(), "xiaomi") ||
                    TextUtils.equals(GlobalConfig.getInstance().getChannelName(), "vivo")
            ) {
                httpFinished = true;
                isMarketMode = true;
                return;
            }
            ApiClient.getInstance().api.getReviewStatus(GlobalConfig.getInstance().getChannelName(), GlobalConfig.getInstance().getVersionName()).enqueue(new ResponseCallback() {

                @Override
                public void OnSucceed(String ret) {
                    httpFinished = true;

                    try {
                        JSONObject obj = new JSONObject(ret);
                        JSONObject data = obj.getJSONObject("data");
                        String status = data.getString("review_status");
                        // Example: review_status "accept" gives isMarketMode false and stores the
                        // activation flag; "pending" gives true.
                        isMarketMode = !TextUtils.equals("accept", status);
                        //如果不是商店模式,就在本地存储个标记
                        if (!isMarketMode) {
                            SharedPrefs.putBoolean("file_user_data", "key_home_app_wall_activation", true);
                        }
                    } catch (Exception e) {
                        // A malformed body, such as one missing "data", falls back to market mode.
                        isMarketMode = true; //非预期结果时默认值  true
                    }
                }

                @Override
                public void OnFailed(int requestCode, String errorMessage) {
                    httpFinished = true;
                    isMarketMode = true;
                }
            });
        } else {
            // Reached when activation is already stored or the review check is disabled; both
            // cases start non-market.
            httpFinished = true;
            isMarketMode = false;
        }
    }

    private void initStatusBar() {
        try {
            // Status bar setup failures are swallowed so the splash still renders.
            StatusBarHelper
                    .with(this)
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .init();
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both handlers stops the polling runnable and the fallback message from firing
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        mAdHandler.removeCallbacksAndMessages(null);
        CloudControlService.scheduleDefaultCheck(getApplicationContext());

        ActivityCleaner.release(this);
    }

    @Override
    public void handleMsg(Message msg) {
        // The mHasLoaded check ignores a fallback that arrives after navigation has already
        // happened.
        if (msg.what == MSG_GO_MAIN && !mHasLoaded) {
            startActivityRun.run();
        }
    }

    private void switchToActivity() {
        mHasLoaded = true;
        Intent oldIntent = getIntent();
        // Returns without launching home when checkSelfFinish says the home activity should simply
        // resurface.
        if (oldIntent != null && checkSelfFinish(oldIntent)) {
            finish();
            return;
        }

        String page = "";
        String key = "";
        String from = "";
        String selectedTab = "";
        String targetPage = null;
        String go_url = null;
        String fromapp = null;
        if (oldIntent != null) {
            String uriString = oldIntent.getScheme();
            Uri data = oldIntent.getData();
            if ("cla".equals(uriString) && data != null) {
                try {
                    String host = data.getHost();
                    if ("open".equals(host)) {
                        page = data.getQueryParameter("page");
                        key = data.getQueryParameter("key");
                        from = data.getQueryParameter("from");
                        if ("home".equals(page)) {
                            if ("redpacket".equals(key)) {
                                selectedTab = "key_red_packet";
                            } else if ("feed".equals(key)) {
                                selectedTab = "key_feed_flow";
                            } else if ("apk_tab".equals(key)) {
                                selectedTab = "key_first_page";
                            } else {
                                selectedTab = "";
                            }
                        } else if ("webview".equals(page)) { //打开webview页面: cla://open?page=webview&url=...&fromapp=...
                            //action_goto_page_webview ，参数为：url，fromapp
                            targetPage = "action_goto_page_webview";
                            go_url = data.getQueryParameter("url");
                            fromapp = data.getQueryParameter("fromapp");
                        }
                        //访问链接统计
                        try {
                            // page, key and from can be null when the parameters are absent;
                            // HashMap accepts null values.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("page", page);
                            map.put("key", key);
                            map.put("from", from);
                            StatisticsReporter.onOurEvent("open_app_from_scheme", "c.l.a", null, map);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        Intent intent = new Intent(this, AppBoxHomeActivity.class);
        // Forwarded once and then nulled, so a second call sends no caller package.
        if (calling_pkg_name != null) {
            intent.putExtra("calling_pkg_name", calling_pkg_name);
            calling_pkg_name = null;
        }
        intent.putExtra("isMarketMode", isMarketMode);
        if (!TextUtils.isEmpty(selectedTab)) {
            intent.putExtra("selectedTab", selectedTab);
        }
        //begin action_goto_page_webview
        if (!TextUtils.isEmpty(targetPage) && !TextUtils.isEmpty(go_url)) {
            intent.setAction("c.l.a.goto.page");
            intent.putExtra("switch_page", targetPage);
            intent.putExtra("url", go_url);
            intent.putExtra("fromapp", fromapp);
        }
        //end action_goto_page_webview
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // An ad click sets adClicked and onPause sets paused, so coming back from the ad's
        // destination navigates at once.
        if (paused && adClicked) {
            mAdHandler.removeCallbacksAndMessages(null);
            switchToActivity();
            finish();
        }

        super.onResume();

        paused = false;

        TCAgent.onPageStart(AppBoxApplication.getHostContext(), pageId); // 页面管理
        enterPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        TCAgent.onPageEnd(AppBoxApplication.getHostContext(), pageId); // 页面管理
        leavePage();
    }

    private long startTime = 0;
    private String pageId = "p_splash";

    private void enterPage() {
        // startTime is the reference point that leavePage subtracts to report how long the splash
        // was visible.
        startTime = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("package_name", getPackageName());
        map.put("user-agent", GlobalConfig.getInstance().getUserAgent());
        EventTracker.onPageResume(pageId, map);
    }

    private void leavePage() {
        long duration = System.currentTimeMillis() - startTime;
        HashMap<String, String> map = new HashMap<>();
        map.put("duration", String.valueOf(duration));
        map.put("package_name", getPackageName());
        map.put("user-agent", GlobalConfig.getInstance().getUserAgent());
        EventTracker.onPagePause(pageId, map);
    }

    private void initSplashAd() {
        splashAd = (RelativeLayout) findViewById(R.id.splash_ad_container);
        adPanel = (FrameLayout) findViewById(R.id.ad_panel);
        adShowTime = System.currentTimeMillis();
        // The listener holds only a weak reference, so ad callbacks arriving after destruction
        // return early.
        AdController.showAd(this, splashAd, adPanel, 1041, new OnAdListener(this), "0");
    }

    static class OnAdListener implements AdController.AdViewListener {
        /**
         * Holds the listener state read and written through getState and setState; onShow moves it
         * to 2.
         */
        AtomicInteger ref = new AtomicInteger(0);
        WeakReference<AppBoxWelcomeActivity> target;

        OnAdListener(AppBoxWelcomeActivity activity) {
            target = new WeakReference<>(activity);
        }

        @Override
        public void onJump() {
            if (target == null || target.get() == null) {
                return;
            }
            AppBoxWelcomeActivity activity = target.get();
            // A skip or end after navigation has happened is ignored; otherwise the fallback is
            // cancelled and the normal polling path runs.
            if (activity.mHasLoaded) {
                return;
            }
            activity.mAdHandler.removeCallbacksAndMessages(null);
            activity.startActivityRun.run();
        }

        @Override
        public void onShow(View adView) {
            if (target == null || target.get() == null) {
                return;
            }
            try {
                AppBoxWelcomeActivity activity = target.get();
                // Measured from initSplashAd to this callback, and recorded even when navigation
                // has already happened.
                adLoadingTime = System.currentTimeMillis() - activity.adShowTime;
                if (activity.mHasLoaded) {
                    return;
                }
                if (adView != null && !activity.isFinishing()) {
                    activity.adPanel.removeAllViews();
                    activity.adPanel.addView(adView);
                    activity.splashAd.setVisibility(View.VISIBLE);
                    // After the ad is attached, only onJump or a click followed by a resume moves
                    // on, because the fallback is cancelled here.
                    activity.mAdHandler.removeCallbacksAndMessages(null);
                }
                if (getState() != 2) {
                    setState(2);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick() {
            if (target == null || target.get() == null) {
                return;
            }
            AppBoxWelcomeActivity activity = target.get();
            // Cancels the fallback so the splash stays put while the user is in the ad; onResume
            // then handles navigation.
            activity.mAdHandler.removeCallbacksAndMessages(null);
            activity.adClicked = true;
        }

        @Override
        public int getState() {
            return ref.get();
        }

        @Override
        public void setState(int newValue) {
            ref.set(newValue);
        }
    }

    /**
     * Returns true only for a plain launcher start while the home activity exists and its
     * from_push_start flag is set.
     */
    public static boolean checkSelfFinish(Intent intent) {
        boolean result = false;
        boolean fromLauncher = fromDeskLauncher(intent);
        if (fromLauncher && AppBoxHomeActivity.isMainActivityExist && AppBoxHomeActivity.from_push_start) {
            result = true;
        }
        return result;
    }

    /**
     * Null, empty, or a bundle holding only "profile" counts as no payload; for example {profile}
     * gives true, and {profile, x} has size 2 and gives false.
     */
    public static boolean invalidBundle(Bundle extras) {
        if (extras == null || extras.isEmpty()) return true;
        else if (extras.size() <= 1 && extras.containsKey("profile")) return true;
        return false;
    }

    public static boolean fromDeskLauncher(Intent intent) {
        boolean result = false;
        Set<String> categories = intent.getCategories();
        Bundle extras = intent.getExtras();
        // An intent with no categories is never treated as a launcher start.
        if (categories != null && invalidBundle(extras) && categories.contains(Intent.CATEGORY_LAUNCHER)) {
            result = true;
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
