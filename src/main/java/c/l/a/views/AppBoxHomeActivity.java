/*
 * Hosts the app's main tabbed screen: a bottom navigation bar drives a paging container whose
 * pages come either from the TabConfig tab list or from a fixed five-page default, and each page
 * fragment is captured into a field when it is instantiated so other methods can talk to it.
 * onCreate wires the views, starts background services and SDKs, requests basic permissions and
 * attaches the pager adapter 500 ms later. The permission outcome starts a first-run guide chain
 * (guide dialog, optional red-packet windows, an anchored highlight or a login popup), and flags
 * such as isPluginGuide and isSceneGuide carry that chain across onResume. Tab switches can come
 * from bottom-bar clicks, new intents and local broadcasts, and all of them turn tab keys into
 * pager positions through bottomNavigationView.getIndexByKey. Static fields expose the live
 * instance, the selected tab and launch state to other code, and onDestroy resets them.
 */
package c.l.a.views;

import IxdaLor.AdController;
import IxdaLor.AdManager;
import IxdaLor.AdxAdManager;
import IxdaLor.AdFlags;
import IxdaLor.AggregationTopFragment;
import IxdaLor.AppConfig2;
import IxdaLor.AppConfigManager;
import IxdaLor.AppListManager;
import IxdaLor.AppTimeTracker;
import IxdaLor.AppUpdateManager;
import IxdaLor.BannerClickHandler;
import IxdaLor.CardGuideManager;
import IxdaLor.CommonParams;
import IxdaLor.FlashToast;
import IxdaLor.DynamicLoadingListener;
import IxdaLor.EventTracker;
import IxdaLor.FeedJarLoader;
import IxdaLor.FeedNavigationManager;
import IxdaLor.GameTabFragment;
import IxdaLor.GuideLayer;
import IxdaLor.HomeTabFragment;
import IxdaLor.ImageLoader2;
import IxdaLor.LiteMallFragment;
import IxdaLor.IntentHandler;
import IxdaLor.MdadSdkManager;
import IxdaLor.NewsFeedFragment;
import IxdaLor.NotificationPermissionUtils;
import IxdaLor.NoviceGuideManager;
import IxdaLor.NoviceItem;
import IxdaLor.StatisticsLogger;
import IxdaLor.PermissionDenied;
import IxdaLor.PermissionGranted;
import IxdaLor.PermissionNeverAskAgain;
import IxdaLor.PermissionRequest;
import IxdaLor.PermissionUtils2;
import IxdaLor.PluginLaunchManager;
import IxdaLor.FloatWindowManager;
import IxdaLor.PluginManager2;
import IxdaLor.PluginPreInstaller;
import IxdaLor.PopMessageHelper;
import IxdaLor.PopupHelper;
import IxdaLor.PowerSavingManager;
import IxdaLor.PreLoadManager;
import IxdaLor.RedPacketManager;
import IxdaLor.ReadFloatWindowManager;
import IxdaLor.ReadTimeManager;
import IxdaLor.ReadStateManager;
import IxdaLor.ReadTimeManager;
import IxdaLor.ResourceManager;
import IxdaLor.RewardBoxWindow;
import IxdaLor.RewardManager;
import IxdaLor.PageShowRecorder;
import IxdaLor.RewardSessionManager;
import IxdaLor.RewardVideoManager;
import IxdaLor.RewardVideoManager2;
import IxdaLor.ScreenUtils;
import IxdaLor.SessionManager;
import IxdaLor.SharedPrefs;
import IxdaLor.SmallVideoTabFragment;
import IxdaLor.StatParamsBuilder;
import IxdaLor.StatisticsReporter;
import IxdaLor.StringUtils;
import IxdaLor.SyncAccountHelper;
import IxdaLor.TabConfig;
import IxdaLor.TrafficStatsHelper;
import IxdaLor.TaskStateCallback;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.presenters.FeedHelper;
import c.l.a.service.BackgroundService;
import c.l.a.service.CloudControlService;
import c.l.a.service.TaskService;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.customviews.CustomTitleView;
import c.l.a.views.customviews.DialogHelper;
import c.l.a.views.customviews.NoScrollViewPager;
import c.l.a.views.customviews.TravelDialogHelper;
import c.l.a.views.x5webkit.GameModuleX5WebViewActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppBoxHomeActivity extends AppBoxBaseActivity implements BottomNavigationView.ItemClickListener {
    /**
     * Request code shared by requestBasicPermission, the three annotated permission callbacks and
     * onRequestPermissionsResult, which uses it to choose the annotation-based dispatcher over the
     * generated one.
     */
    public static final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Tab list copied from TabConfig in handleTabsConfig; when it is non-empty it decides the page
     * count, the fragment class per position and how instantiated fragments are bound to fields.
     */
    private List<TabConfig.TabItem> tabDatas;
    private MsgReceiver msgReceiver;
    private NoviceReceiver noReceiver;
    public CustomTitleView titleView;
    private View withdraw_tips_text;
    /**
     * These fragment fields stay null until the pager adapter instantiates the matching page, so
     * every caller null-checks them before use.
     */
    private NewsFeedFragment feedFlowFragment;
    private AggregationTopFragment aggregationABFragment;
    private AggregationTopFragment aggregationHomeFragment;
    private FragmentHome fragmentHomeNew;
    private HomeTabFragment homeTab2Fragment;
    public NoScrollViewPager viewPager;
    private ProgressBar progress;
    private LinkedList<String> urls;
    private LiteMallFragment disCoverFragment;
    private SmallVideoTabFragment videoTabFragment;
    private GameTabFragment gameTabFragment;
    private FragmentRedPackets mFragmentRedPackets;
    private FragmentTab3 mFragmentTab3;
    private FragmentHomeMarket fragmentHomeMarket;
    private Dialog feed_dialog;
    private Dialog share_dialog;
    private PopupWindow guideWindow;
    private Dialog systemSettiingsNotification;
    /**
     * The live instance, set in onCreate and cleared at the end of onDestroy; getHomeActivity
     * returns it, so it is null before creation and after destruction.
     */
    private static AppBoxHomeActivity appBoxHomeActivity;
    public static boolean showFeedFlowFragment = true;
    private static boolean feedShow;
    /**
     * Package of the plugin the user came back from, set in onNewIntent; a non-blank value other
     * than the host package makes the next back press relaunch that plugin.
     */
    private String fromPackageName = "";
    private boolean isShowedInstallPage = false;
    private boolean isShowed = true;
    /**
     * Set when a guide step opened a plugin or game page; the next onResume consumes it by
     * clearing it and showing the login popup.
     */
    private boolean isPluginGuide = false;
    /**
     * Makes sure the novice guide and initMduiSdk run from only the first permission callback that
     * fires, whichever of granted, denied or never-ask-again it is.
     */
    private boolean isShowNoviceGuide = false;
    private boolean isResume = false;
    /**
     * Set by scene-type guides; consumed either by onResume, which shows the anchored guide a
     * second later, or by closing the login popup.
     */
    private boolean isSceneGuide = false;

    private MainPagerAdapter mainPagerAdapter;

    /**
     * Static accessor used by guide code and by DecorViewListener; callers get null once onDestroy
     * has run.
     */
    public static AppBoxHomeActivity getHomeActivity() {
        return appBoxHomeActivity;
    }

    /**
     * Carries the delayed adapter attach, task-service start, reward start and guide-layout
     * retries; onDestroy clears its queue so none of them run against a destroyed activity.
     */
    private final Handler mHandler = new Handler();
    /**
     * Separate queue for delayed guide steps, also cleared in onDestroy.
     */
    private final Handler mGuideHandler = new Handler();

    private final Handler mCardHandler = new Handler();

    private PopupWindow newPluginWindow;
    private PopupWindow newHomeWindow;
    public BottomNavigationView bottomNavigationView;
    private RelativeLayout rootview;
    /**
     * Static so isFeedPage can read it without an instance; onPageSelected updates it and
     * onSaveInstanceState stores it for tab restoration.
     */
    private static int currIndex;

    /**
     * The three permissions asked for at startup; the same array is reported as denied when the
     * user refuses.
     */
    private String[] permissionList = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Read from the launch intent in onCreate, defaulting to true; it picks between the market and
     * non-market app-page fragments and affects title visibility and pending-guide handling.
     */
    public static boolean isMarketMode;
    public static boolean isCard;
    private Dialog specialGuideWindow;
    /**
     * Each of these makes its guide dialog method run at most once per activity instance.
     */
    private boolean isRequestGuide = false;
    private boolean isNewRequestGuide = false;
    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press always fall
     * outside the 1.5 s window.
     */
    long lastClickBackTime = 0L;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the static tab index so onCreate can reselect it when the activity is recreated.
        outState.putInt("current_selected_tab", currIndex);
        super.onSaveInstanceState(outState);
    }

    public static boolean isMainActivityExist;
    public static boolean from_push_start = false;

    /**
     * Records the activity's existence in a static flag that onDestroy clears, and refreshes the
     * push-start flag from the current intent.
     */
    public void setIsMainActivityExist(boolean isExist) {
        isMainActivityExist = isExist;
        // When called from onNewIntent, getIntent() still returns the intent that started the
        // activity, since setIntent is not called. onNewIntent therefore reads the push flag from
        // the new intent afterwards.
        if (getIntent() != null) {
            Intent intent = getIntent();
            from_push_start = intent.getBooleanExtra("from_push_start", false);
        }
    }

    /**
     * Static creation timestamp in milliseconds, written in onCreate.
     */
    public static long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setIsMainActivityExist(true);
        appBoxHomeActivity = this;
        setContentView(R.layout.activity_home);
        titleView = findViewById(R.id.title_bar);
        Intent intent = getIntent();
        // Absent extra means market mode.
        isMarketMode = intent.getBooleanExtra("isMarketMode", true);

        withdraw_tips_text = findViewById(R.id.withdraw_tips_text);
        withdraw_tips_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the withdraw state "finished" counts as a successful withdrawal for the
                // tips dialog.
                boolean canWithDrawSuccess = StringUtils.isEqual("finished", UserManager.getInstance().withdrawState);
                if (!isFinishing()) {
                    DialogHelper.withdrawOneTips(AppBoxHomeActivity.this, canWithDrawSuccess);
                }
            }
        });

        TrafficStatsHelper.init();

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemClickListener(this);
        rootview = findViewById(R.id.rootview);
        // The card guide draws into the root layout; onDestroy releases it again through
        // CardGuideManager.release.
        CardGuideManager.getInstance(this).attachView(rootview);

        // XXX 初始化 配置的Fragment
        handleTabsConfig();

        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        // Keeping four pages alive on each side of the current one retains up to nine pages, which
        // covers all five pages of the default layout.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new MainOnPageChangeListener());
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        // 红包数大于0 显示Tab上的小红点
        if (RedPacketManager.getInstance().getPacketList().size() == 0) {
            bottomNavigationView.updateDotByKey("key_red_packet", false);
        } else {
            bottomNavigationView.updateDotByKey("key_red_packet", true);
        }
        AppUpdateManager.getInstance().checkUpdate(this, GlobalConfig.getInstance().getUpdateUrl());
        viewPager.setCurrentItem(bottomNavigationView.getIndexByKey("key_feed_flow"));
        CloudControlService.start(this);
        PowerSavingManager.getInstance();
        // 每次启动首页都尝试启动Background Service
        BackgroundService.start(this, BackgroundService.StartType.from_click_launch);
        SyncAccountHelper.addSyncAccount(this);

        // Runs before the adapter is attached, so it only selects tab state and index 0; the
        // fragment fields are still null at this point.
        handleFirstFragmentShow();
        // 添加恢复显示页签
        if (savedInstanceState != null) {
            // Falls back to index 1 when no saved tab is present.
            int tabIndex = savedInstanceState.getInt("current_selected_tab", 1);
            viewPager.setCurrentItem(tabIndex);
            bottomNavigationView.selectIndex(tabIndex, false);
        }
        showGuideDialog();
        IntentHandler.handleIntent(this, getIntent());
        NotificationPermissionUtils.reportNotificationListenerStatus(this);
        // The notification-settings prompt is only considered for logged-in users while the travel
        // dialog flag is off.
        if (UserManager.getInstance().isLoggedIn() && !UserManager.showTravelDialog) {
            openSystemSettingsNotification();
        }

        // If the feed jar is not ready yet, a pending marker is left so the feed is initialized
        // once the jar finishes loading.
        if (FeedJarLoader.jarReady) {
            FeedHelper.initFeed(AppBoxApplication.getInstance());
        } else {
            FeedJarLoader.pendingFeedUpdate = 1;
        }
        AdManager.getInstance().init(this);

        NesPlayerInit();

        // Starts the permission request; its callbacks, not onCreate, launch the novice guide.
        requestBasicPermission();

        // The adapter is attached half a second after creation, and the progress bar hides at the
        // same moment; until then fragment fields stay null and the pager has no children, which
        // NoviceReceiver checks for.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(mainPagerAdapter);
                progress.setVisibility(View.GONE);
            }
        }, 500);
        registerLocalReciver();
        EventTracker.onEvent("app_launch", null);

        // Task service start is delayed three seconds and any exception is swallowed so a failure
        // there cannot crash startup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskService.startCheck(AppBoxApplication.getAppContext());
                    TaskService.startTimer(AppBoxApplication.getAppContext());
                    TaskService.start(AppBoxApplication.getAppContext());
                } catch (Exception e) {
                }
            }
        }, 3000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RewardVideoManager2.getInstance().startReward(AppBoxHomeActivity.this);
                } catch (Exception e) {

                }
            }
        }, 3000);
        // On Android 6.0 and later without READ_PHONE_STATE, SDK setup waits for a permission
        // callback, which calls initMduiSdk after the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 没有READ_PHONE_STATE权限时暂不初始化
        } else {
            initMduiSdk();
        }
    }

    /**
     * Starts the task SDK with the account id; it returns early for logged-out users, and
     * MsgReceiver calls it again when the account state changes.
     */
    private void initMduiSdk() {
        if (!UserManager.getInstance().isLoggedIn()) {
            // 未登录
            return;
        }
        MdadSdkManager.getInstance(this).startTask(this, "YOUR_APP_ID", UserManager.getInstance().getAccountId(), "YOUR_APP_KEY", GlobalConfig.getInstance().getAppId(), new TaskStateCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    private void handleTabsConfig() {
        // Copies the configured tabs into a new list; getItem still reads
        // TabConfig.getIndexSettingsList by position for game URLs, so both lists must keep the
        // same order.
        tabDatas = new ArrayList<>();
        tabDatas.addAll(TabConfig.getIndexSettingsList());
    }

    private void handleFirstFragmentShow() {
        if (TextUtils.equals("c.l.a", "c.l.b")) {
            bottomNavigationView.setTabState("key_app_page", false);
            bottomNavigationView.setTabState("key_app_market_page", false);
            bottomNavigationView.setTabState("key_app_no_market_page", false);
            viewPager.setCurrentItem(0);
            bottomNavigationView.selectIndex(0, false);

            mainPagerAdapter.notifyDataSetChanged();
            feedShow = FeedHelper.isFeedEnabled();
        } else {
            // Marks the first configured tab active, or key_first_page when no tabs are
            // configured.
            bottomNavigationView.setTabState(tabDatas.size() == 0 ? "key_first_page" : tabDatas.get(0).tabKey, true);

            viewPager.setCurrentItem(0);
            bottomNavigationView.selectIndex(0, false);
            mainPagerAdapter.notifyDataSetChanged();

            // Only when the feed is configured as the default page does the launch intent get
            // checked for the small red packet request.
            if (SharedPrefs.getBoolean2("file_system_data", "key_feed_is_default_page", false)) {
                handlerSmallRedPacketIntent(getIntent());
            }
        }
    }

    private void registerLocalReciver() {
        // Each action here is handled in MsgReceiver; the novice page-selection action gets its
        // own receiver, and unregisterReceiver removes both in onDestroy.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_home_select_page");
        intentFilter.addAction("reason_select_tab_appwall");
        intentFilter.addAction("action_data_center_update");
        intentFilter.addAction("action_refresh_success");
        intentFilter.addAction("action_refresh_red_packet_list");
        intentFilter.addAction("action_refresh_user_info_state");
        intentFilter.addAction("action_first_open_daily_red_packets");
        intentFilter.addAction("action_first_open_other_app");
        intentFilter.addAction("action_finish_activity");
        intentFilter.addAction("action_refresh_account_state");

        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, intentFilter);
        IntentFilter intentFilter_novice = new IntentFilter();
        intentFilter_novice.addAction("action_novice_home_select_page");
        noReceiver = new NoviceReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(noReceiver, intentFilter_novice);
    }

    private void NesPlayerInit() {
        // Configures the live player SDK to load its armeabi-v7a native library from a remote
        // archive instead of bundling it, with DynamicLoadingListener receiving loading progress.
        NESDKConfig config = new NESDKConfig();
        config.dynamicLoadingConfig = new NEDynamicLoadingConfig();
        config.dynamicLoadingConfig.isDynamicLoading = true;
        config.dynamicLoadingConfig.armeabiv7aUrl = "https://cdn.example/broadcast/LivePlayer_Android_SDK_v2.3.0_armeabi-v7a.zip";
        config.dynamicLoadingConfig.isArmeabiv7a = true;
        config.dynamicLoadingConfig.onDynamicLoadingListener = new DynamicLoadingListener();
        NELivePlayer.init(this, config);
    }


    @Override
    protected String getPageId() {
        // Returns no page id for the home activity.
        return null;
    }


    /**
     * 申请运行权限
     */
    private void requestBasicPermission() {
        // The result reaches onRequestPermissionsResult, which hands this request code to
        // PermissionRequest for the annotated callbacks below.
        PermissionRequest.with(this).setRequestCode(BASIC_PERMISSION_REQUEST_CODE).setPermissions(permissionList).requestPermissions2();
    }

    /**
     * Called when the user chose never to ask again; the guide starts only after the explanation
     * dialog is dismissed, while params refresh and denial reporting happen right away with the
     * never-ask flag set to true.
     */
    @PermissionNeverAskAgain(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionNeverAskAgain() {

        // Avoids showing a dialog on an activity that is being torn down.
        if (isFinishing()) {
            return;
        }

        DialogHelper.showPermissionTipsDialog(this, getResources().getString(R.string.dialog_permission_main_content), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isShowNoviceGuide) {
                    isShowNoviceGuide = true;
                    showNewGuideDialog();
                    initMduiSdk();
                }
            }
        }).show();
        CommonParams.refreshParams();
        PermissionUtils2.reportDeniedPermissions(true, permissionList);
    }

    /**
     * A plain denial still refreshes common params and reports the denied list, then starts the
     * guide once.
     */
    @PermissionDenied(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionDenied() {
        CommonParams.refreshParams();
        PermissionUtils2.reportDeniedPermissions(false, permissionList);
        if (!isShowNoviceGuide) {
            isShowNoviceGuide = true;
            showNewGuideDialog();
            initMduiSdk();
        }
    }

    /**
     * On grant, common params are refreshed first so the guide and SDK see the newly readable
     * device values.
     */
    @PermissionGranted(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionGranted() {
        CommonParams.refreshParams();
        if (!isShowNoviceGuide) {
            isShowNoviceGuide = true;
            showNewGuideDialog();
            initMduiSdk();
        }
    }

    /**
     * 读写权限由权限分发器申请，授权后刷新公共参数
     */
    void getRWPermissions() {
        // Handler for the read/write permission flow run by the generated dispatcher; once granted
        // it only needs the common params refreshed.
        CommonParams.refreshParams();
    }

    void showRationaleForRWPermission(PermissionRequest request) {
        // Continues the request straight away without showing a rationale.
        request.proceed();
    }

    void onRWPermissionDenied() {
        // Reports the whole basic permission list as denied, with the never-ask flag false.
        PermissionUtils2.reportDeniedPermissions(false, permissionList);
    }

    /**
     * 打开微信、QQ插件前申请通讯录权限，插件通过宿主读取，授权后无需再做其它事
     */
    void readContacts() {
    }

    /**
     * Contact permission rationale is also skipped by proceeding immediately.
     */
    void readContactsShowRationale(PermissionRequest request) {
        request.proceed();
    }

    void readContactsOnPermissionDenied() {
    }

    void readContactsOnNeverAskAgain() {
    }

    //打开特殊渠道引导
    private void showSpecialChannelGuide(String packageName, String title, String iconUrl) {

        // Without the non-market app fragment there is no grid to point at, so the first star app
        // is launched directly; an empty star list throws and simply returns.
        if (fragmentHomeNew == null) {
            try {
                PluginLaunchManager.launchByType(this, AppListManager.getInstance().getStarApps().get(0), "red_packet", 0);
            } catch (Exception e) {
                return;
            }
            return;
        }

        // Any earlier guide dialog is dismissed before a new one replaces the field.
        if (specialGuideWindow != null && specialGuideWindow.isShowing()) {
            specialGuideWindow.dismiss();
        }
        specialGuideWindow = new Dialog(this, R.style.BaseDialog);

        // Switches to the app page and refreshes it so the highlighted icon is on screen under the
        // full-screen dialog.
        int indexFirst = bottomNavigationView.getIndexByKey("key_first_page");
        viewPager.setCurrentItem(indexFirst, true);
        bottomNavigationView.selectIndex(indexFirst, false);

        if (fragmentHomeNew != null) {
            fragmentHomeNew.refreshPage();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.layout_special_channel_guide, null);
        TextView text = view.findViewById(R.id.guide_text);
        text.setText("闪电盒子是个神奇的app，其它手机app都可以在闪电盒子里加速运行，而且不占用手机内存，还能降低耗电量。\n" + "点击这里打开" + title + "app试试。");
        ImageView icon = view.findViewById(R.id.apk_icon);
        // Places the icon copy where the grid stored its icon, shifted up by the status bar
        // height; the text block gets the same Y so it sits level with the icon.
        float y = FragmentApkGridNew.iconY - ScreenUtils.getStatusBarHeight(this);

        icon.setLayoutParams(new RelativeLayout.LayoutParams(FragmentApkGridNew.iconWidth, FragmentApkGridNew.iconHeight));
        icon.setX(FragmentApkGridNew.iconX);
        icon.setY(y);
        view.findViewById(R.id.bottom_content).setY(y);
        ImageLoader2.display(icon, iconUrl, R.drawable.app_default_icon);

        // Tapping anywhere on the overlay launches the first star app and closes the dialog;
        // failures leave the dialog open.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SuperApk superApk = AppListManager.getInstance().getStarApps().get(0);
                    PluginLaunchManager.launchByType(AppBoxHomeActivity.this, superApk, "red_packet", 0);
                    specialGuideWindow.dismiss();
                } catch (Exception e) {
                }
            }
        });
        specialGuideWindow.setContentView(view);
        specialGuideWindow.setCanceledOnTouchOutside(false);
        // Full-screen layout together with no outside cancel means the overlay is left only by
        // tapping it.
        specialGuideWindow.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (!isFinishing()) {
            specialGuideWindow.show();
        }
    }

    public void performFeedClickItem() {
        if (feedFlowFragment != null) {
            // Opens the first item of the feed tab if that tab has been instantiated.
            feedFlowFragment.openFirstFeedItem();
        }
    }

    public boolean feedLoadSuccess() {
        if (feedFlowFragment != null) {
            // Reports false while the feed fragment is not yet instantiated.
            return feedFlowFragment.hasData();
        } else {
            return false;
        }
    }

    public void performAppClickItem(String packageName) {
        try {
            SuperApk stardApk = null;
            // The loop does not break, so if several star apps share the package name the last
            // match is launched.
            for (SuperApk app : AppListManager.getInstance().getStarApps()) {
                if (app.getPackageName().equals(packageName)) {
                    stardApk = app;
                }
            }
            if (stardApk != null) {
                PluginLaunchManager.launchByType(this, stardApk, "red_packet", 0);
            } else {
                // No matching star app means the pending novice step cannot run, so it is cleared.
                AppConfig2.clearPending();

            }
        } catch (Exception e) {
        }
    }

    public void performMallClickItem() {
        if (disCoverFragment != null) {
            // Refreshes the mall tab if it exists.
            disCoverFragment.refresh();
        }
    }

    private void showFeedGuide() {

        // The guide shows until its button is pressed once, which stores false under
        // feed_guid_show.
        boolean isShow = SharedPrefs.getBoolean2("file_user_data", "feed_guid_show", true);
        if (!isShow) {
            return;
        }
        // Single-button dialog; the button both dismisses it and stores the flag, so dismissing it
        // any other way leaves it to show again next time.
        feed_dialog = DialogUtil.getDialogType1(this, R.drawable.feed_dialog_img_img, "", this.getString(R.string.feed_guide_text_for_dialog), this.getString(R.string.ok), null, new DialogUtil.OnSingleBtnClickListener() {
            @Override
            public void onSingleBtnClick() {
                feed_dialog.dismiss();
                SharedPrefs.putBoolean("file_user_data", "feed_guid_show", false);
            }
        });
        if (!isFinishing()) {

            feed_dialog.show();
        }

    }


    private void showGuideDialog() {
        if (!isRequestGuide) {
            isRequestGuide = true;
            // The app-click callback is empty here; only dismissal matters, resuming the
            // small-video tab if it is visible.
            AppConfig2.showGuideDialog(this, new PopupHelper.AppClickStartCallback() {
                @Override
                public void onAppClickStart(String packageName, String title, String startType, String type) {


                }

                public void onGuideDialogDissmiss() {
                    if (videoTabFragment != null && videoTabFragment.isVisible()) {
                        videoTabFragment.startPlay();
                    }
                }
            });
        }
    }

    private void showNewGuideDialog() {
        if (!isNewRequestGuide) {
            isNewRequestGuide = true;
            // Switches the navigation config into guide mode before the guide dialog is requested.
            FeedNavigationManager.getInstance().updateConfig("guide");
            AppConfig2.showNewGuide(this, new PopupHelper.AppClickStartCallback() {

                @Override
                public void onAppClickStart(String packageName, String title, String startType, final String type) {
                    // Dispatches the guide type: lottery opens the card guide page, a non-zero
                    // guideType shows the red-packet window first, new_home and scene types lead
                    // to the login popup, and any other type goes straight to the anchored
                    // highlight.
                    RewardManager.resetAutoStop();
                    if (StringUtils.isEqual(type, "lottery")) {
                        // Card guide status 1 is stored before the page opens; onDestroy writes 3
                        // if the login popup is still showing.
                        SharedPrefs.putInt("file_card_guide", "key_card_guide_status", 1);
                        // The card guide page opens only when a guide URL is configured.
                        if (!TextUtils.isEmpty(AppConfig2.guideUrl)) {
                            X5WebViewActivity.startWebViewActivity(AppBoxHomeActivity.this, AppConfig2.guideUrl, new X5WebViewActivity.StartPreCall() {
                                @Override
                                public void callIntent(Intent intent) {
                                    intent.putExtra("from", "home,card_guide");
                                }
                            });
                        }
                    } else if (AppConfig2.guideType != 0) {
                        showGuideWindow(type);
                    } else if (Objects.equals(type, "new_home") || Objects.equals(type, "first_header_scene_a") || Objects.equals(type, "first_header_scene_b")) {
                        if (Objects.equals(type, "first_header_scene_a") || Objects.equals(type, "first_header_scene_b")) {
                            isSceneGuide = true;
                        }
                        // Login popup is shown a second later, after the guide dialog has gone,
                        // unless the activity is finishing.
                        mGuideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    showLoginDialog();
                                }
                            }
                        }, 1000);
                    } else {
                        showGuideView(type);
                    }

                    // When neither guide display nor guide status is needed and no card guide is
                    // active, the small red packet window is flagged to open automatically.
                    if (Objects.equals(AppConfig2.guideDisplay, "no_need") && Objects.equals(AppConfig2.guideStatus, "no_need") && !isCard) {
                        autoShowSmallRedpacketWindow = true;
                    }
                }

                public void onGuideDialogDissmiss() {
                    if (videoTabFragment != null && videoTabFragment.isVisible()) {
                        videoTabFragment.startPlay();
                    }
                    // Same rule on dismissal, since the dialog can close without any app click.
                    if (Objects.equals(AppConfig2.guideDisplay, "no_need") && Objects.equals(AppConfig2.guideStatus, "no_need") && !isCard) {
                        autoShowSmallRedpacketWindow = true;
                    }
                }
            });
        }
    }

    private void showGuideView(final String type) {
        // Runs only while the aggregation home tab is visible to the user; otherwise the guide is
        // dropped.
        if (aggregationHomeFragment != null && aggregationHomeFragment.getUserVisibleHint()) {
            final View heightView;
            final FeedNavigationManager.NavigationItem item;
            // The a-variants anchor on the primary guide view and item, the c and scene_b variants
            // on the secondary ones, and any other type falls back to the primary pair.
            if (StringUtils.isEqual(type, "put_on_a") || StringUtils.isEqual(type, "first_header_scene_a")) {
                item = aggregationHomeFragment.getGuideItem();
                heightView = aggregationHomeFragment.getGuideView();
            } else if (StringUtils.isEqual(type, "put_on_c") || StringUtils.isEqual(type, "first_header_scene_b")) {
                heightView = aggregationHomeFragment.getSecondaryGuideView();
                item = aggregationHomeFragment.getSecondaryGuideItem();
            } else {
                item = aggregationHomeFragment.getGuideItem();
                heightView = aggregationHomeFragment.getGuideView();
            }
            // Without both an anchor view and its navigation item there is nothing to highlight.
            if (heightView == null) {
                return;
            }
            if (item == null) {
                return;
            }
            String log = heightView.getHeight() + "   " + heightView.getWidth();
            // A zero width or height means the anchor is not laid out yet, so the call repeats
            // every 500 ms on mHandler until it is; if the tab becomes invisible the next attempt
            // stops at the visibility check.
            if (heightView.getHeight() == 0 || heightView.getWidth() == 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showGuideView(type);
                    }
                }, 500);
            } else {
                showItemGuide(type, heightView, item);
            }
        }
    }

    private void showItemGuide(final String type, final View heightView, final FeedNavigationManager.NavigationItem item) {
        SpannableStringBuilder span = null;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_EA542D));
        // Builds the highlight caption and colors its tail: the last four characters of the fixed
        // game text, the last two of the plugin text built around item.name, or the last three of
        // the configured guideText.
        if (StringUtils.isEqual(type, "game_new_guide")) {
            span = new SpannableStringBuilder("点击进入游戏中心\n玩游戏也可以赚钱哦～");
            span.setSpan(colorSpan, "点击进入游戏中心\n玩游戏也可以赚钱哦～".length() - 4, "点击进入游戏中心\n玩游戏也可以赚钱哦～".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (StringUtils.isEqual(type, "put_on_a") || StringUtils.isEqual(type, "put_on_c")) {
            String text = "点击即可，\n边使用 " + item.name + " 边赚钱";
            span = new SpannableStringBuilder(text);
            span.setSpan(colorSpan, text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            // With no configured text the span stays null and the highlight is shown without a
            // caption.
            if (!TextUtils.isEmpty(AppConfig2.guideText)) {
                String text = AppConfig2.guideText;
                span = new SpannableStringBuilder(text);
                span.setSpan(colorSpan, text.length() - 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        StatisticsLogger.reportNoviceWindow("guide_2_show", null);
        // Secondary-anchor types use the top-area layout; every other type uses the default
        // highlight.
        if (StringUtils.isEqual(type, "put_on_c") || StringUtils.isEqual(type, "first_header_scene_b")) {

            NewbieGuideUtil.getInstance().showGuideViewForTop(AppBoxHomeActivity.getHomeActivity(), heightView, span, new NewbieGuideUtil.onGuideListener() {
                @Override
                public void onGuideShowed(GuideLayer guideLayer) {
                }

                @Override
                public void onGuideRemoved(GuideLayer guideLayer) {
                    StatisticsLogger.reportNoviceWindow("guide_2_click", null);
                    // Removing the highlight marks the guide as no longer needed, and put_on_c
                    // sets isPluginGuide so the login popup appears when the user returns from the
                    // opened banner target.
                    AppConfig2.guideStatus = "no_need";
                    if (StringUtils.isEqual(type, "put_on_c")) {
                        isPluginGuide = true;
                    }
                    BannerClickHandler.handleClick(item, AppBoxHomeActivity.this, 0, "top_area_1");
                }
            });

        } else {
            NewbieGuideUtil.getInstance().showGuideView(AppBoxHomeActivity.getHomeActivity(), heightView, span, new NewbieGuideUtil.onGuideListener() {
                @Override
                public void onGuideShowed(GuideLayer guideLayer) {
                }

                @Override
                public void onGuideRemoved(GuideLayer guideLayer) {
                    StatisticsLogger.reportNoviceWindow("guide_2_click", null);
                    // The removal action depends on type: new_home shows the login popup,
                    // game_new_guide opens the game center page, and scene_a or put_on types
                    // perform the banner click.
                    AppConfig2.guideStatus = "no_need";
                    if (StringUtils.isEqual(type, "new_home")) {
                        //新人首页type
                        showLoginDialog();

                    } else if (StringUtils.isEqual(type, "game_new_guide")) {
                        //新游戏中心首页type
                        HashMap<String, String> urlMap = new HashMap<>();
                        // The same game URL travels both as the page URL and inside the open_url
                        // parameter attached through setFrom.
                        urlMap.put("open_url", AppConfig2.gameUrl);
                        // Returning from the game page triggers the login popup in onResume.
                        isPluginGuide = true;
                        ReadTimeManager.reportEntry("game_module");
                        GameModuleX5WebViewActivity.startWebViewActivity(AppBoxHomeActivity.this, AppConfig2.gameUrl, new X5WebViewActivity.StartPreCall() {
                            @Override
                            public void callIntent(Intent intent) {
                                GameModuleX5WebViewActivity.setFrom(intent, "feed_top_area", urlMap);
                            }
                        });
                    } else if (StringUtils.isEqual(type, "first_header_scene_a") || StringUtils.isEqual(type, "put_on_a") || StringUtils.isEqual(type, "put_on_b") || StringUtils.isEqual(type, "put_on_c")) {
                        // Only the put_on types mark a plugin guide; first_header_scene_a performs
                        // the click without the later login popup.
                        if (StringUtils.isEqual(type, "put_on_a") || StringUtils.isEqual(type, "put_on_b") || StringUtils.isEqual(type, "put_on_c")) {
                            isPluginGuide = true;
                        }
                        BannerClickHandler.handleClick(item, AppBoxHomeActivity.this, 0, "top_area_1");
                    }
                }
            });
        }
    }

    private void showGuideWindow(String type) {

        // Shows the red-packet window over the root layout and continues the guide chain when it
        // is dismissed.
        StatisticsLogger.reportNoviceWindow("guide_red_show", null);
        NewbieGuideUtil.getInstance().showGuideWindow(this, rootview, new NewbieGuideUtil.OnPopDissmissListener() {
            @Override
            public void onDissmiss() {
                StatisticsLogger.reportNoviceWindow("guide_red_click", null);
                // Circle rule flag "C" inserts a second window before the chain continues; other
                // values go straight to the login popup or the anchored highlight.
                if ("C".equals(AppConfigManager.circlesRuleFlag)) {
                    showGuideWindow1(type);
                } else {
                    if (Objects.equals(type, "new_home") || Objects.equals(type, "first_header_scene_a") || Objects.equals(type, "first_header_scene_b")) {
                        if (Objects.equals(type, "first_header_scene_a") || Objects.equals(type, "first_header_scene_b")) {
                            isSceneGuide = true;
                        }
                        showLoginDialog();
                    } else {
                        showGuideView(type);
                    }
                    // new_home clears the guide status here, since its path goes through the login
                    // popup rather than the anchored highlight.
                    if (StringUtils.isEqual(type, "new_home")) {
                        AppConfig2.guideStatus = "no_need";
                    }
                }
            }
        });
    }

    /**
     * Second red-packet window used under rule "C"; its dismissal follows the same routing as
     * showGuideWindow.
     */
    private void showGuideWindow1(String type) {
        StatisticsLogger.reportNoviceWindow("guide_red_show1", null);
        NewbieGuideUtil.getInstance().showGuideWindow1(this, rootview, new NewbieGuideUtil.OnPopDissmissListener() {
            @Override
            public void onDissmiss() {
                StatisticsLogger.reportNoviceWindow("guide_red_click1", null);
                if (Objects.equals(type, "new_home") || Objects.equals(type, "first_header_scene_a") || Objects.equals(type, "first_header_scene_b")) {
                    if (Objects.equals(type, "first_header_scene_a") || Objects.equals(type, "first_header_scene_b")) {
                        isSceneGuide = true;
                    }
                    showLoginDialog();
                } else {
                    showGuideView(type);
                }
                if (StringUtils.isEqual(type, "new_home")) {
                    AppConfig2.guideStatus = "no_need";
                }
            }
        });
    }

    private int getFeedKey(String targetTab) {
        // Turns a tab key into a pager position, starting from 0 when the key is empty.
        int index = 0;
        if (!TextUtils.isEmpty(targetTab)) {
            index = bottomNavigationView.getIndexByKey(targetTab);
        }
        // Only a lookup of key_feed_flow that yields 0 falls back to the first configured
        // feed-like tab, tried in this order: feed flow, first home page, feed flow home.
        if (index == 0 && "key_feed_flow".equalsIgnoreCase(targetTab)) {
            if (TabConfig.hasKeyFeedFlow()) {
                index = bottomNavigationView.getIndexByKey("key_feed_flow");
            } else if (TabConfig.hasKeyFirstHomePage()) {
                index = bottomNavigationView.getIndexByKey("key_first_home_page");
            } else if (TabConfig.hasKeyFeedFlowHome()) {
                index = bottomNavigationView.getIndexByKey("key_feed_flow_home");
            }
        }
        return index;
    }

    private void checkShowAndHideWithdrawTips(int Index) {
        // The withdraw tip shows only on position 0 and only while a withdraw state string is
        // present.
        if (!TextUtils.isEmpty(UserManager.getInstance().withdrawState) && Index == 0) {
            withdraw_tips_text.setVisibility(View.VISIBLE);
        } else {
            withdraw_tips_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // 如果当前不是首页 则返回到首页
        if (viewPager.getCurrentItem() != 0) {
            // Any open novice popup is dismissed before jumping back to position 0.
            NewbieGuideUtil.getInstance().disMissPop();
            viewPager.setCurrentItem(0, false);
            bottomNavigationView.selectIndex(0, false);
            return;
        }

        // Tab fragments get the next chance to consume the back press, in this order, before the
        // plugin relaunch and exit logic run.
        if (fragmentHomeNew != null && fragmentHomeNew.handleBackPress()) {
            return;
        }

        if (homeTab2Fragment != null && homeTab2Fragment.handleBackPress()) {
            return;
        }

        if (gameTabFragment != null && gameTabFragment.isVisible() && gameTabFragment.BackPressed()) {
            return;
        }

        // 从插件返回首页时，再次返回则重新打开该插件
        if (StringUtils.isNotBlank(fromPackageName) && StringUtils.isNotEqual("c.l.a", fromPackageName)) {

            try {
                // The plugin must still be installed in the plugin manager; the name is cleared
                // before launching so the following back press does not relaunch it again.
                if (PluginManager2.getInstance().getPackageInfo(fromPackageName, 0) != null) {
                    Intent intent = AppBoxHomeActivity.this.getPackageManager().getLaunchIntentForPackage(fromPackageName);
                    // Any exception in this block, including a missing launch intent, clears the
                    // name and falls through to the exit logic below.
                    fromPackageName = "";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("from", "red_packet_back");
                    StatisticsReporter.onEvent("start_launch_plugin", intent.getPackage(), null, params);
                    StatisticsReporter.onEvent("real_launch_plugin", intent.getPackage());

                    HashMap<String, String> statParams = StatParamsBuilder.buildStatParams(null, "p_plugin", null, "i_redpack", null);
                    statParams.put("plugin_package_name", intent.getPackage());
                    statParams.put("local_click_from", "red_packet");
                    EventTracker.onEvent("u_click_start_launch_plugin", statParams);

                    startActivity(intent);
                    return;
                }
            } catch (Exception e) {
                fromPackageName = "";
            }
        }

        long currentTime = System.currentTimeMillis();
        // 如果1.5秒连续的双击则退出
        if ((currentTime - lastClickBackTime) <= 1500) {
            // Example: a press at 10,000 ms after one at 9,000 ms is within 1,500 ms, so the
            // launcher home screen is opened instead of finishing; a press at 11,000 ms would show
            // the toast again and store the new time.
            try {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
                FlashToast.showExitAppToast();
            } catch (Exception e) {
                // If the home intent cannot be started, pending guides are cleared and the process
                // is ended.
                AppConfig2.clearPending();
                finish();
                System.exit(0);
            }
        } else {
            ToastUtils.show(AppBoxApplication.getAppContext(), "再按一次退出", Toast.LENGTH_SHORT);
            lastClickBackTime = currentTime;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers and every handler queue are cleared first so delayed adapter, task, guide and
        // retry runnables cannot reach this destroyed instance.
        RewardVideoManager2.getInstance().cancelTimer();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mCardHandler != null) {
            mCardHandler.removeCallbacksAndMessages(null);
        }

        if (mGuideHandler != null) {
            mGuideHandler.removeCallbacksAndMessages(null);
        }
        // Releases the card guide bound to the root layout in onCreate.
        CardGuideManager.getInstance(this).release();
        unregisterReceiver();
        PreLoadManager.getInstance().stop();


        // Dismissing the settings dialog here keeps the window from outliving the activity.
        if (systemSettiingsNotification != null && systemSettiingsNotification.isShowing()) {
            systemSettiingsNotification.dismiss();
            systemSettiingsNotification = null;
        }

        SessionManager.getInstance().flush();

        try {
            ResourceManager.getInstance(this).getCache().clear();
            ResourceManager.getInstance(this).getNetwork().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A login popup still on screen at destruction stores card guide status 3.
        if (newPluginWindow != null && newPluginWindow.isShowing()) {
            newPluginWindow.dismiss();
            SharedPrefs.putInt("file_card_guide", "key_card_guide_status", 3);
        }

        // Static launch flags are reset so the next home instance starts fresh.
        isMainActivityExist = false;
        from_push_start = false;
        ReadStateManager.getInstance().release();
        AppTimeTracker.getInstance().release();

        AdManager.getInstance().release(this);

        // The static instance is cleared last, after every release call above has run.
        appBoxHomeActivity = null;
    }

    private void unregisterReceiver() {

        // Both local receivers are removed; exceptions are swallowed.
        try {
            if (msgReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
            }
            if (noReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(noReceiver);
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result, whatever its request code, marks the install page as
        // shown.
        isShowedInstallPage = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The basic request code goes to the annotation dispatcher; every other code goes to the
        // generated permission dispatcher.
        if (requestCode == BASIC_PERMISSION_REQUEST_CODE) {
            PermissionRequest.dispatchPermissionResult(this, requestCode, permissions, grantResults);
        } else {
            AppBoxHomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }

        // The ad manager receives every permission result regardless of request code.
        AdManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Static flag telling other screens to open the small red packet window automatically; set by
     * guide completion and by the small-red-packet intent.
     */
    public static boolean autoShowSmallRedpacketWindow = false;

    private void handlerSmallRedPacketIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only the int extra show_small_redPacket equal to 1 triggers the switch.
        boolean showSmallRedPacket = intent.getIntExtra("show_small_redPacket", 0) == 1;
        int index;
        // Target preference is the feed tab, then the first home page, then the aggregation page,
        // each used only if its fragment exists and its key is configured; with none available it
        // stays on key_first_page. On the onCreate path the fragments are still null, so
        // key_first_page is used.
        if (showSmallRedPacket) {
            index = bottomNavigationView.getIndexByKey("key_first_page");
            if (feedFlowFragment != null && TabConfig.hasKeyFeedFlow()) {
                feedFlowFragment.scrollToPosition(0);
                index = bottomNavigationView.getIndexByKey("key_feed_flow");
            } else if (homeTab2Fragment != null && TabConfig.hasKeyFirstHomePage()) {
                homeTab2Fragment.showHomeTab();
                index = bottomNavigationView.getIndexByKey("key_first_home_page");

            } else if (aggregationHomeFragment != null && TabConfig.hasKeyFirstPage()) {
                aggregationHomeFragment.showFirstPage();
                index = bottomNavigationView.getIndexByKey("key_first_page");
            }
            autoShowSmallRedpacketWindow = true;
            viewPager.setCurrentItem(index);
            bottomNavigationView.selectIndex(index, false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent below still returns the intent that created the
        // activity, while the new intent's extras are read from the parameter.
        super.onNewIntent(intent);
        setIsMainActivityExist(true);
        // Overrides the push flag read by setIsMainActivityExist from the old intent with the
        // value from the new one.
        from_push_start = intent.getBooleanExtra("from_push_start", false);
        handlerSmallRedPacketIntent(intent);
        IntentHandler.handleIntent(this, intent);

        String fromName = getIntent().getStringExtra("fromPackageName");
        String selectedTab = getIntent().getStringExtra("selectedTab");
        String from = getIntent().getStringExtra("from");
        // XXX 这里是处理插件返回首页问题
        if (intent.hasExtra("fromPackageName")) {
            fromPackageName = intent.getStringExtra("fromPackageName");
            intent.removeExtra("fromPackageName");
        } else {
            fromPackageName = "";
        }

        String selectedTab_NEW = intent.getStringExtra("selectedTab");
        // An explicit selectedTab extra jumps to that tab without animation, and the extra is
        // removed after use.
        if (bottomNavigationView != null && !TextUtils.isEmpty(selectedTab_NEW)) {
            int index = bottomNavigationView.getIndexByKey(selectedTab_NEW);
            viewPager.setCurrentItem(index, false);
            bottomNavigationView.selectIndex(index, false);
            intent.removeExtra("selectedTab");
        }

        if (intent.getBooleanExtra("stopcheck", false)) {
            RewardSessionManager.stop(true);
        }

        // The BackgroundService marker is reported and then removed, so from2 below reads null in
        // that case.
        if (TextUtils.equals("BackgroundService", intent.getStringExtra("from"))) {
            StatisticsReporter.onLabelEvent("on_free_flow_wx_notification_click", null, null);
            intent.removeExtra("from");
        }

        String from2 = intent.getStringExtra("from");
        String log = "" + StringUtils.isEqual("jump_home_from_x5", from2);
        if (StringUtils.isEqual("jump_home_from_x5", from2)) {
            // Returning from a web page prefers the feed-flow home tab, then the first home page,
            // over key_feed_flow.
            int feedIndex = bottomNavigationView.getIndexByKey("key_feed_flow");
            if (TabConfig.hasKeyFeedFlowHome()) {
                feedIndex = bottomNavigationView.getIndexByKey("key_feed_flow_home");
            } else if (TabConfig.hasKeyFirstHomePage()) {
                feedIndex = bottomNavigationView.getIndexByKey("key_first_home_page");
            }
            viewPager.setCurrentItem(feedIndex, true);
            bottomNavigationView.selectIndex(feedIndex, false);
        }

        if (StringUtils.isEqual("daily_task", from2)) {
            // The index extra is 1-based; absent it becomes -2 and is ignored. Example: index 3
            // selects position 2, unless dest_key names a tab, which wins.
            int index = intent.getIntExtra("index", -1) - 1;
            String destKey = intent.getStringExtra("dest_key");

            if (!TextUtils.isEmpty(destKey)) {
                index = bottomNavigationView.getIndexByKey(destKey);
            }

            if (index >= 0) {
                viewPager.setCurrentItem(index, true);
                bottomNavigationView.selectIndex(index, false);
            }
        }

        // Task returns from a web page open the red-packet tab.
        if (StringUtils.isEqual("jump_home_task_from_x5", from2)) {
            int redIndex = bottomNavigationView.getIndexByKey("key_red_packet");
            viewPager.setCurrentItem(redIndex, true);
            bottomNavigationView.selectIndex(redIndex, false);
        }
        // Reward box windows are cleared on every new intent.
        RewardBoxWindow.clearAll();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removing before adding keeps repeated onStart calls from registering the decor listener
        // more than once.
        getWindow().getDecorView().removeOnAttachStateChangeListener(listener);
        getWindow().getDecorView().addOnAttachStateChangeListener(listener);
        AdManager.getInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AdManager.getInstance().onStop(this);
    }

    /**
     * Single listener instance so the removal in onStart matches the one that was added.
     */
    private DecorViewListener listener = new DecorViewListener();

    /**
     * True while the decor view is attached; guards the one-time float window setup per
     * attachment.
     */
    private boolean isWindowAttached = false;

    class DecorViewListener implements View.OnAttachStateChangeListener {

        @Override
        public void onViewAttachedToWindow(View v) {
            // Float windows and the card guide are set up only on the first attach after a detach.
            if (!isWindowAttached) {
                isWindowAttached = true;
                ReadFloatWindowManager.getInstance().init(AppBoxHomeActivity.getHomeActivity());
                FloatWindowManager.getInstance().showWindow(AppBoxHomeActivity.getHomeActivity(), AppBoxHomeActivity.getHomeActivity());
                CardGuideManager.getInstance(AppBoxHomeActivity.getHomeActivity()).setWindowAttached(isWindowAttached);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detach resets the flag so the next attach sets the windows up again, and the card
            // guide is told the window is gone.
            isWindowAttached = false;
            CardGuideManager.getInstance(AppBoxHomeActivity.getHomeActivity()).setWindowAttached(isWindowAttached);
        }
    }

    @Override
    public void onResume() {
        // The push-start flag is cleared on every resume except when isFirstResume is set.
        if (!isFirstResume) {
            from_push_start = false;
        }
        super.onResume();
        isResume = true;
        PageShowRecorder.getInstance().setCurrentActivity(this);

        if (AdFlags.isPreInstallEnabled()) {
            PluginPreInstaller.checkPreInstall();
        }

        RewardVideoManager.clearMultiRewardTimer();

        PopMessageHelper.showPopMessage(AppBoxHomeActivity.getHomeActivity(), "main");

        // Landing on the red-packet tab reloads the novice guide.
        if (bottomNavigationView != null) {
            int redPacketIndex = bottomNavigationView.getIndexByKey("key_red_packet");
            if (viewPager.getCurrentItem() == redPacketIndex) {
                getNoviceGuide();
            }
        }

        // A pending plugin-guide return shows the login popup; otherwise an existing login popup
        // gets its balance texts refreshed.
        if (isPluginGuide) {
            isPluginGuide = false;
            showLoginDialog();
        } else if (newPluginWindow != null) {
            View view = newPluginWindow.getContentView();
            TextView tv_cash = view.findViewById(R.id.tv_cash);
            TextView tv_lightning_hint = view.findViewById(R.id.tv_lightning_hint);
            TextView tv_lightning_money = view.findViewById(R.id.tv_lightning_money);
            tv_lightning_hint.setText(UserManager.getInstance().getBalance() + "");
            tv_cash.setText(UserManager.getInstance().getCashText() + "元");
            // Converts the coin balance to currency at the configured rate. Example: balance
            // 12,345 at rate 10,000 gives 1.2345, shown as 1.23元.
            tv_lightning_money.setText(String.format("%.2f", (double) UserManager.getInstance().getBalance() / AppConfigManager.getInstance().getFlashCoinRate()) + "元");
        }
        // Returning home stops reward sessions, reading timers and read checks and resets feed
        // state.
        RewardSessionManager.stop(true);
        ReadTimeManager.stopReadTimer(true);
        ReadTimeManager.getInstance().stopAllReadChecks(true);
        FeedHelper.resetFeedState();

        // A stored card guide type replaces the in-memory one before the card guide refreshes.
        String type = SharedPrefs.getString2("file_card_guide", "key_card_guide_type", "");
        if (!TextUtils.isEmpty(type)) {
            AppConfig2.cardGuideType = type;
        }
        CardGuideManager.getInstance(this).refresh();
        if (!isFinishing() && UserManager.showTravelDialog) {
            TravelDialogHelper.showDialog(appBoxHomeActivity);
        }
        // The first pending novice item decides the action: app-type items are dropped in market
        // mode, items with a target tab switch to it and schedule the next guide.
        if (AppConfig2.hasPending()) {
            NoviceItem item = AppConfig2.noviceGuideList.get(0);
            if (isMarketMode && item.getType().equals("apps")) {
                AppConfig2.clearPending();
            } else if (StringUtils.isNotBlank(item.getTargetTab())) {
                int targetIndex = bottomNavigationView.getIndexByKey(item.getTargetTab());
                viewPager.setCurrentItem(targetIndex, false);
                bottomNavigationView.selectIndex(targetIndex, false);
                NoviceGuideManager.getInstance().scheduleNextGuide();
            }
        }

        // A scene guide left over from the login flow shows the anchored highlight one second
        // after resume.
        if (isSceneGuide) {
            isSceneGuide = false;
            mGuideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideView(AppConfig2.guideDisplay);
                }
            }, 1000);
        }

        // When ADX preload is enabled and a splash is ready, processSilentDownloads is called
        // splashTimeout times in a row.
        if (AdxAdManager.preloadEnabled && AdxAdManager.splashReady) {
            int index = 0;
            while (index < AdxAdManager.splashTimeout) {
                AdxAdManager.processSilentDownloads();
                index++;
            }
        }

        // Removes any read-state listener, restarts the cloud control service and forwards resume
        // to the ad manager.
        ReadStateManager.getInstance().setListener(null);
        CloudControlService.start(this);
        AdManager.getInstance().onResume(this);

        showInstallPage();
        if (titleView != null) {
            titleView.updateCoin();
        }
    }


    /**
     * Builds a full-screen, focusable login popup showing balance, cash and converted coin value,
     * and marks the guide as no longer needed as soon as it is built.
     */
    public void showLoginDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.noviciate_plugin_guide_pop, null);
        TextView tv_cash = view.findViewById(R.id.tv_cash);
        TextView tv_lightning_hint = view.findViewById(R.id.tv_lightning_hint);
        TextView tv_lightning_money = view.findViewById(R.id.tv_lightning_money);
        tv_lightning_hint.setText(UserManager.getInstance().getBalance() + "");
        tv_cash.setText(UserManager.getInstance().getCashText() + "元");
        tv_lightning_money.setText(String.format("%.2f", (double) UserManager.getInstance().getBalance() / AppConfigManager.getInstance().getFlashCoinRate()) + "元");
        Button btn_login = view.findViewById(R.id.btn_login);
        ImageView iv_cancel = view.findViewById(R.id.iv_cancel);
        AppConfig2.guideStatus = "no_need";
        // The popup is kept in newPluginWindow so onResume can refresh its texts and onDestroy can
        // dismiss it.
        newPluginWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        newPluginWindow.setFocusable(true);
        newPluginWindow.update();
        newPluginWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        // Login opens the login screen through the static instance and closes the popup.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  统计 点击登录
                StatisticsLogger.reportNoviceWindow("login_dialog_click_to_login", null);
                Intent intent = AppBoxLoginActivity.newIntent(AppBoxHomeActivity.getHomeActivity());
                AppBoxHomeActivity.getHomeActivity().startActivity(intent);
                newPluginWindow.dismiss();

            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 统计  点击关闭
                StatisticsLogger.reportNoviceWindow("login_dialog_click_to_close", null);
                newPluginWindow.dismiss();
                // Closing the popup continues a pending scene guide with the configured display
                // type.
                if (isSceneGuide) {
                    isSceneGuide = false;
                    showGuideView(AppConfig2.guideDisplay);
                }
            }
        });
        StatisticsLogger.reportNoviceWindow("login_dialog_show", null);
    }

    private void getNoviceGuide() {
        // Loads novice guide data; the callback returns early if the activity is finishing.
        AppConfig2.loadNoviceGuide(this, new AppConfig2.NoviceGuideCallback() {
            @Override
            public void onSuccess() {

                if (isFinishing()) {
                    return;
                }
                // A title and content pair is toasted once and then cleared, and the red-packet
                // page refreshes to reflect the reward.
                if (StringUtils.isNotBlank(AppConfig2.noviceTitle) && StringUtils.isNotBlank(AppConfig2.noviceContent)) {
                    ToastUtils.show(AppBoxApplication.getAppContext(), AppConfig2.noviceTitle + " " + AppConfig2.noviceContent, Toast.LENGTH_LONG);
                    AppConfig2.noviceTitle = null;
                    AppConfig2.noviceContent = null;
                    if (mFragmentRedPackets != null) {
                        mFragmentRedPackets.refreshPage();
                    }
                } else {
                    // Without a message, the first pending item's flag decides: 1 schedules the
                    // next guide, anything else drops the pending list.
                    if (AppConfig2.hasPending()) {
                        NoviceItem item = AppConfig2.noviceGuideList.get(0);
                        int flag = item.getFlag();
                        if (flag == 1) {
                            NoviceGuideManager.getInstance().scheduleNextGuide();
                        } else {
                            AppConfig2.clearPending();
                        }
                    }
                }
            }
        });
    }

    /**
     * Static time of the last install step in milliseconds; 0 means the interval check in
     * showInstallPage passes on first use.
     */
    public static long lastInstallTime;

    private void showInstallPage() {
        // Applies only for install flags A, B or C with a configured interval other than -1.
        if (("A".equalsIgnoreCase(AppConfigManager.getInstance().getVideoRewardInstallFlag())
                || "B".equalsIgnoreCase(AppConfigManager.getInstance().getVideoRewardInstallFlag())
                || "C".equalsIgnoreCase(AppConfigManager.getInstance().getVideoRewardInstallFlag()))
                &&
                (AppConfigManager.getInstance().getVideoRewardInstallFlagTime() != -1L)) {
            // The interval is in minutes. Example: 30 gives 1,800,000 ms, so preloading runs only
            // once more than 30 minutes have passed since lastInstallTime.
            long delay = AppConfigManager.getInstance().getVideoRewardInstallFlagTime() * 1000L * 60L;
            if (System.currentTimeMillis() - lastInstallTime > delay) {
                AdController.getInstance().preloadInBackground();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;

        // Pausing stops reading state, restarts cloud control, forwards to the ad manager and
        // cancels toasts.
        ReadStateManager.getInstance().pauseReading();
        CloudControlService.start(this);
        AdManager.getInstance().onPause(this);

        FlashToast.clearCurrentToast();
        ToastUtils.cancel();

        // Guide popups tied to the visible page are dismissed so they do not linger over another
        // screen.
        if (guideWindow != null && guideWindow.isShowing()) {
            guideWindow.dismiss();
        }

        if (newHomeWindow != null && newHomeWindow.isShowing()) {
            newHomeWindow.dismiss();
        }
    }

    public static boolean isFeedPage() {
        // True only when the static current tab is position 0 and the feed flag is set.
        if (currIndex == 0 && feedShow) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(int index, BottomNavigationView.ItemEntry entry) {
        // Reselecting the current feed tab refreshes the feed instead of switching, tagging the
        // refresh as bottom_tab_home or bottom_tab.
        if (currIndex == entry.index && ("key_feed_flow".equals(entry.key) || "key_feed_flow_home".equals(entry.key))) {
            if (feedFlowFragment != null) {
                if ("key_feed_flow_home".equals(entry.key)) {
                    feedFlowFragment.refreshFeed(true, "bottom_tab_home");
                } else {
                    feedFlowFragment.refreshFeed(true, "bottom_tab");
                }
            }
            return;
        }

        // Reselecting the mall tab broadcasts a refresh action rather than calling the fragment
        // directly.
        if (currIndex == entry.index && "key_litemall".equals(entry.key)) {
            if (disCoverFragment != null) {
                Intent intent = new Intent();
                intent.setAction("action_click_refresh");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            return;
        }

        // Marks the clicked fragment as opened from the bottom bar; the red-packet tab also
        // reloads the novice guide.
        if ("key_red_packet".equals(entry.key)) {
            if (mFragmentRedPackets != null) {
                mFragmentRedPackets.isClickBottomBtn = true;
                getNoviceGuide();
            }
        } else if ("key_feed_flow".equals(entry.key)) {
            if (feedFlowFragment != null) feedFlowFragment.isClickBottomBtn = true;
        } else if ("key_first_page".equals(entry.key)) {
            if (aggregationHomeFragment != null) {
                aggregationHomeFragment.isClickBottomBtn = true;
                if (currIndex == entry.index) {
                    aggregationHomeFragment.onTabReselected();
                }
                // The first page and mall tabs force a reward video when the advertising flag is
                // non-zero, tagged feed and gyg respectively.
                if (AppConfigManager.getInstance().getAdvertisingShowFlag() != 0) {
                    ForceShowRewardVideoAdHelper.getInstance().forceShowRewardVideoAd("feed");
                }
            }
        } else if ("key_app_page".equals(entry.key)) {
            if (fragmentHomeNew != null) fragmentHomeNew.isClickBottomBtn = true;
        } else if ("key_litemall".equals(entry.key)) {
            if (disCoverFragment != null) {
                disCoverFragment.isClickBottomBtn = true;
                if (AppConfigManager.getInstance().getAdvertisingShowFlag() != 0) {
                    ForceShowRewardVideoAdHelper.getInstance().forceShowRewardVideoAd("gyg");
                }
            }
        } else if ("key_person_center".equals(entry.key)) {
            if (mFragmentTab3 != null) mFragmentTab3.isClickBottomBtn = true;
        } else if ("key_game_page".equals(entry.key)) {
            if (gameTabFragment != null) {
                gameTabFragment.needsRefresh = true;
            }
        }

        // Switches without animation; onPageSelected then updates currIndex and the title.
        viewPager.setCurrentItem(entry.index, false);
    }

    public void notifyFeedTabStateChange(boolean isRefreshing) {
        if (bottomNavigationView != null) {
            // The refresh animation is only shown when a feed-flow tab is configured.
            if (TabConfig.hasKeyFeedFlow()) {
                if (isRefreshing) {
                    bottomNavigationView.feedTabStartRefresh();
                } else {
                    bottomNavigationView.feedTabEndRefresh();
                }
            }
        }
    }

    private void sendTrigerToRedPacket() {
        // Local broadcast sent each time the red-packet page is selected.
        Intent intent = new Intent();
        intent.setAction("redPacketShow");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Position 3 gets a transparent root background and every other position white,
            // regardless of which tab key sits at 3.
            if (index == 3) {
                findViewById(R.id.rootview).setBackgroundColor(Color.TRANSPARENT);
            } else {
                findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(R.color.white));
            }

            if (guideWindow != null && guideWindow.isShowing()) {
                guideWindow.dismiss();
            }

            if (newHomeWindow != null && newHomeWindow.isShowing()) {
                newHomeWindow.dismiss();
            }

            // 页签选中统计
            if (index == bottomNavigationView.getIndexByKey("key_red_packet")) {

                // Each red-packet page selection is reported as a page_show event from the bottom
                // tab.
                Map<String, String> params = new HashMap<String, String>();
                params.put("from", "bottom_tab");
                StatisticsReporter.onLabelEvent("page_show", "redpacket_home", params);

                String target_key = "key_last_show_packlist_window_time";

                long last_click_time = SharedPrefs.getLong2("file_system_data", target_key, 0L);
                // The invite dialog shows only for bucket A and at most once every four hours,
                // that is 14,400,000 ms after the stored time.
                if (!isFinishing() && TextUtils.equals(UserManager.getInstance().getBucket(), "A") && System.currentTimeMillis() - last_click_time > 4 * 3600 * 1000) {
                    // 显示弹窗
                    share_dialog = DialogUtil.getDialogType1(AppBoxHomeActivity.this, R.drawable.pack_list_share_window_header_img, "邀请好友奖励", "一次性邀请好友每天收入永远涨两倍。\n每个好友都会使您获得双倍日常红包奖励。\n好友越多每天收入越多。", "马上去邀请好友", null, new DialogUtil.OnSingleBtnClickListener() {
                        @Override
                        public void onSingleBtnClick() {
                            share_dialog.dismiss();
                            X5WebViewActivity.startWebViewActivity(AppBoxHomeActivity.this, UserManager.getInstance().getInviteUrl());
                        }
                    });
                    share_dialog.show();
                    // The show time is stored when the dialog opens, not when it is used.
                    SharedPrefs.putLong("file_system_data", target_key, System.currentTimeMillis());
                }

                sendTrigerToRedPacket();

            }

            String log = "onpageselected :" + index + "=====》currIndex：" + currIndex + "======》mainPagerAdapter.getCount()" + mainPagerAdapter.getCount();

            if ((index != 2 || mainPagerAdapter.getCount() != 4) && index == 1) {
                mainPagerAdapter.getCount();
            }
            // XXX 动态布局 -》头部修改
            if ((TabConfig.hasKeyPersonCenter() && index == bottomNavigationView.getIndexByKey("key_person_center")) || (TabConfig.hasKeyGamePage() && index == bottomNavigationView.getIndexByKey("key_game_page")) || (!isMarketMode && TabConfig.hasKeyAppPage() && index == bottomNavigationView.getIndexByKey("key_app_page"))) {

                // Title bar is hidden on the person center and game tabs, and on the app page when
                // not in market mode.
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
            // The static index is updated before the reading trackers start for any page other
            // than 0.
            currIndex = index;
            if (currIndex != 0) {
                ReadStateManager.getInstance().startReading();
                AppTimeTracker.getInstance().startTracking();
            }
            // Position 0 is the only position that can show the withdraw tip.
            checkShowAndHideWithdrawTips(index);
        }
    }

    class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Latches true once the tab list is found empty or the default branch of getItem runs;
         * after that the adapter keeps the default layout even if tabs appear.
         */
        private boolean isDefault = false;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (tabDatas == null || tabDatas.size() == 0) {
                isDefault = true;
            }

            // A non-empty tab list gives one page per tab.
            if (tabDatas != null && tabDatas.size() != 0 && !isDefault) {
                return tabDatas.size();
            }

            // Default layout: 0 NewsFeedFragment, 1 app page, 2 LiteMallFragment, 3 FragmentRedPackets, 4
            // FragmentTab3. This matches the position switches in getItem and
            // initDefaultInstantiateItem.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();

            if (tabDatas != null && tabDatas.size() != 0 && !isDefault) {
                List<TabConfig.TabItem> items = tabDatas;
                String className = NewsFeedFragment.class.getName();
                if (items != null && items.size() != 0) {
                    // Maps the tab key to an internal number and then to a fragment class name; an
                    // unknown key keeps NewsFeedFragment.
                    TabConfig.TabItem item = items.get(position);
                    int index = -1;
                    String curTabKey = item.tabKey;
                    switch (curTabKey) {
                        case "key_first_page":
                            index = 0;
                            break;
                        case "key_first_page_new":
                            index = 1;
                            break;
                        case "key_first_home_page":
                            index = 2;
                            break;
                        case "key_feed_flow":
                            index = 3;
                            break;
                        case "key_feed_flow_home":
                            index = 4;
                            break;
                        case "key_app_page":
                            index = 5;

                            break;
                        case "key_app_market_page":
                            index = 6;

                            break;
                        case "key_app_no_market_page":
                            index = 7;
                            break;
                        case "key_litemall":
                            index = 8;
                            break;
                        case "key_video_page":
                            index = 9;
                            break;
                        case "key_game_page":
                            index = 10;
                            // Game tabs pass their H5 URL to the fragment as the url argument,
                            // read from TabConfig at the same position.
                            if (TabConfig.getIndexSettingsList().get(position).gameh5Url != null) {
                                bundle.putString("url", TabConfig.getIndexSettingsList().get(position).gameh5Url);
                            }
                            String log = "key_game_page gameh5Url" + TabConfig.getIndexSettingsList().get(position).gameh5Url;
                            break;
                        case "key_red_packet":
                            index = 11;
                            break;
                        case "key_person_center":
                            index = 12;
                            break;
                        default:
                            index = -1;
                            break;
                    }

                    switch (index) {
                        case 0:
                            className = AggregationTopFragment.class.getName();
                            break;
                        case 1:
                            className = AggregationTopFragment.class.getName();
                            break;
                        case 2:
                            className = HomeTabFragment.class.getName();
                            break;
                        case 3:
                        case 4:
                            className = NewsFeedFragment.class.getName();
                            break;
                        case 5://app
                            // The app tab uses the market fragment when TabConfig forces it, the
                            // plain home fragment when TabConfig forbids it, and otherwise follows
                            // isMarketMode.
                            className = TabConfig.isFragmentMarket() ? FragmentHomeMarket.class.getName() : TabConfig.isFragmentNoMarket() ? FragmentHome.class.getName() : isMarketMode ? FragmentHomeMarket.class.getName() : FragmentHome.class.getName();
                            break;
                        case 6:
                            className = FragmentHomeMarket.class.getName();
                            break;
                        case 7:
                            className = FragmentHome.class.getName();
                            break;
                        case 8://app发现
                            className = LiteMallFragment.class.getName();
                            break;
                        case 9://小视频
                            className = SmallVideoTabFragment.class.getName();
                            break;
                        case 10://游戏
                            className = GameTabFragment.class.getName();
                            break;
                        case 11://赚钱tab
                            className = FragmentRedPackets.class.getName();
                            break;
                        case 12:
                            className = FragmentTab3.class.getName();
                            break;
                    }
                }
                // The fragment is created by class name with the prepared arguments.
                return Fragment.instantiate(AppBoxHomeActivity.this, className, bundle);
            } else {
                // Default layout, used when no tabs are configured; position 1 follows the same
                // market choice as the configured app tab.
                isDefault = true;
                String className = NewsFeedFragment.class.getName();
                switch (position) {
                    case 0:
                        className = NewsFeedFragment.class.getName();
                        break;
                    case 1:
                        className = TabConfig.isFragmentMarket() ? FragmentHomeMarket.class.getName() : TabConfig.isFragmentNoMarket() ? FragmentHome.class.getName() : isMarketMode ? FragmentHomeMarket.class.getName() : FragmentHome.class.getName();
                        break;
                    case 2:
                        className = LiteMallFragment.class.getName();
                        break;
                    case 3:
                        className = FragmentRedPackets.class.getName();
                        break;
                    case 4:
                        className = FragmentTab3.class.getName();
                        break;
                }
                return Fragment.instantiate(AppBoxHomeActivity.this, className, bundle);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment already held by the fragment manager instead of
            // calling getItem, so fields are bound here to cover both new and reused fragments.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (tabDatas != null && tabDatas.size() != 0 && !isDefault) {
                initConfigInstantiateItem(position, fragment);
            } else {
                initDefaultInstantiateItem(position, fragment);
            }
            return fragment;
        }
    }

    private void initConfigInstantiateItem(int position, Fragment fragment) {
        // Binds the instantiated fragment to the field matching its tab key; a cast failure from a
        // key/class mismatch is swallowed and leaves the field unchanged.
        try {
            TabConfig.TabItem tabItem = tabDatas.get(position);
            switch (tabItem.tabKey) {
                case "key_first_page":
                    // The card guide is bound to the aggregation home fragment, and market mode is
                    // passed on only when true.
                    aggregationHomeFragment = (AggregationTopFragment) fragment;
                    CardGuideManager.getInstance(AppBoxHomeActivity.getHomeActivity()).bindFragment(aggregationHomeFragment);
                    if (isMarketMode) {
                        aggregationHomeFragment.setMarketMode(isMarketMode);
                    }
                    break;
                case "key_first_page_new":
                    aggregationABFragment = (AggregationTopFragment) fragment;
                    break;
                case "key_first_home_page":
                    homeTab2Fragment = (HomeTabFragment) fragment;
                    homeTab2Fragment.setMarketMode(isMarketMode);
                    break;
                case "key_feed_flow":
                case "key_feed_flow_home":
                    feedFlowFragment = (NewsFeedFragment) fragment;
                    break;
                case "key_app_page":
                    if (TabConfig.isFragmentMarket()) {
                        fragmentHomeMarket = (FragmentHomeMarket) fragment;
                    } else if (TabConfig.isFragmentNoMarket()) {
                        fragmentHomeNew = (FragmentHome) fragment;
                    } else {
                        if (isMarketMode) {
                            fragmentHomeMarket = (FragmentHomeMarket) fragment;
                        } else {
                            fragmentHomeNew = (FragmentHome) fragment;
                        }
                    }
                    break;
                case "key_app_market_page":
                    fragmentHomeMarket = (FragmentHomeMarket) fragment;
                    break;
                case "key_app_no_market_page":
                    fragmentHomeNew = (FragmentHome) fragment;
                    break;
                case "key_litemall":
                    disCoverFragment = (LiteMallFragment) fragment;
                    break;
                case "key_video_page":
                    videoTabFragment = (SmallVideoTabFragment) fragment;
                    break;
                case "key_game_page":
                    gameTabFragment = (GameTabFragment) fragment;
                    break;
                case "key_red_packet":
                    mFragmentRedPackets = (FragmentRedPackets) fragment;
                    break;
                case "key_person_center":
                    mFragmentTab3 = (FragmentTab3) fragment;
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void initDefaultInstantiateItem(int position, Fragment fragment) {
        // Binds fragments by position for the five-page default layout.
        switch (position) {
            case 0:
                feedFlowFragment = (NewsFeedFragment) fragment;
                break;
            case 1:
                if (TabConfig.isFragmentMarket()) {
                    fragmentHomeMarket = (FragmentHomeMarket) fragment;
                } else if (TabConfig.isFragmentNoMarket()) {
                    fragmentHomeNew = (FragmentHome) fragment;
                } else {
                    if (isMarketMode) {
                        fragmentHomeMarket = (FragmentHomeMarket) fragment;
                    } else {
                        fragmentHomeNew = (FragmentHome) fragment;
                    }
                }
                break;
            case 2:
                disCoverFragment = (LiteMallFragment) fragment;
                break;
            case 3:
                mFragmentRedPackets = (FragmentRedPackets) fragment;
                break;
            case 4:
                mFragmentTab3 = (FragmentTab3) fragment;
                break;
        }
    }

    /**
     * 是否开启系统通知栏样式和图标配置权限,
     */
    private void openSystemSettingsNotification() {
        // Prompt state lives in user preferences: times shown, a maximum of 3 by default, a 7-day
        // interval by default and the last show time.
        int maxCount = SharedPrefs.getInt2("file_user_data", "push_dlg_show_count", 0);
        int maxMax = SharedPrefs.getInt2("file_user_data", "push_dlg_show_max", 3);
        int timeInterval = SharedPrefs.getInt2("file_user_data", "push_dlg_show_interval", 7);
        long lastShowTime = SharedPrefs.getLong2("file_user_data", "push_dlg_show_last", 0L);
        long currTime = System.currentTimeMillis();

        // Reports whether notifications are enabled; only disabled notifications can lead to the
        // prompt.
        if (!NotificationPermissionUtils.areNotificationsEnabled2(this)) {
            StatisticsReporter.onEvent("notification_disable", "c.l.a");
            // Example with defaults: shown at most three times, each at least 604,800,000 ms,
            // seven days, after the previous one.
            if (!isFinishing() && maxCount < maxMax && (currTime - lastShowTime) > timeInterval * 24 * 60 * 60 * 1000L) {
                StatisticsReporter.onEvent("notification_show_setting", "c.l.a");
                systemSettiingsNotification = DialogUtil.getDialogSystemSettingsNotification(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 设置
                        systemSettiingsNotification.dismiss();
                        NotificationPermissionUtils.openNotificationSettings(AppBoxHomeActivity.this);

                    }
                });
                systemSettiingsNotification.show();
                // The count and time are updated only when the dialog is actually shown.
                maxCount++;
                SharedPrefs.putInt("file_user_data", "push_dlg_show_count", maxCount);
                SharedPrefs.putLong("file_user_data", "push_dlg_show_last", System.currentTimeMillis());
            }
        } else {
            StatisticsReporter.onEvent("notification_enable", "c.l.a");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus, the startup duration since launchStartTime and the ad-loading type are
        // computed, then both statics are zeroed so later focus changes start from zero.
        if (hasFocus) {
            String log = "startHomePageTime   " + (System.currentTimeMillis() - AppBoxApplication.launchStartTime);
            String startHomePageType = AppBoxWelcomeActivity.adLoadingTime == 0 ? "1" : "0";
            log += "startHomePageTime:" + startHomePageType;
            AppBoxApplication.launchStartTime = 0;
            AppBoxWelcomeActivity.adLoadingTime = 0;
        }
    }

    public void notifyLiteMallabStateChange(boolean isRefreshing) {
        // Toggles the refresh animation on the mall tab.
        if (bottomNavigationView != null) {
            if (isRefreshing) {
                bottomNavigationView.LiteMallTabStartRefresh();
            } else {
                bottomNavigationView.LiteMallTabEndRefresh();
            }
        }
    }

    /**
     * Handles local broadcasts registered in registerLocalReciver; each action is checked
     * separately, so one intent can only match its own branches.
     */
    class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String log = "action:" + intent.getAction();
            // Page-selection requests carry their target in the reason extra: feed, red packet or
            // app wall.
            if (StringUtils.isEqual("action_home_select_page", intent.getAction())) {
                if (StringUtils.isEqual("reason_select_tab_feed", intent.getStringExtra("reason"))) {
                    // getFeedKey resolves the configured feed tab, falling back to the other feed
                    // keys when key_feed_flow is not found.
                    int feedKey = getFeedKey("key_feed_flow");
                    viewPager.setCurrentItem(feedKey, true);
                    bottomNavigationView.selectIndex(feedKey, false);
                    // With the feed guide requested and no current packet, the initial packet task
                    // is completed before the guide is shown.
                    boolean showFeedGuide = intent.getBooleanExtra("show_feed_guide", false);
                    if (showFeedGuide) {
                        if (RedPacketManager.getInstance().getCurrentPacket() == null) {
                            RedPacketManager.getInstance().completeTask(RedPacketManager.getInstance().getInitialPacketId(), null);
                        }
                        showFeedGuide();
                    }
                } else if (StringUtils.isEqual("reason_select_tab_redpack", intent.getStringExtra("reason"))) {
                    int redPacketkey = bottomNavigationView.getIndexByKey("key_red_packet");
                    viewPager.setCurrentItem(redPacketkey, true);
                    bottomNavigationView.selectIndex(redPacketkey, false);
                } else if (StringUtils.isEqual("reason_select_tab_appwall", intent.getStringExtra("reason"))) {
                    // The app wall target is key_app_page when configured, otherwise
                    // key_first_page; the optional app-use guide needs the non-market app
                    // fragment.
                    int appwallKey_new = bottomNavigationView.getIndexByKey("key_first_page");
                    if (TabConfig.hasKeyAppPage()) {
                        appwallKey_new = bottomNavigationView.getIndexByKey("key_app_page");
                    }
                    viewPager.setCurrentItem(appwallKey_new, true);
                    bottomNavigationView.selectIndex(appwallKey_new, false);
                    boolean isClickNavi = intent.getBooleanExtra("show_app_use_guide", false);
                    if (isClickNavi) {
                        if (fragmentHomeNew != null) {
                            fragmentHomeNew.showAppUseGuide(true);
                        }
                    }
                }
            }

            // Red dot refresh uses the same empty-list rule as onCreate.
            if (StringUtils.isEqual("action_refresh_red_packet_list", intent.getAction()) && StringUtils.isEqual("reason_refresh_red_packet_list", intent.getStringExtra("reason"))) {
                if (RedPacketManager.getInstance().getPacketList().size() == 0) {
                    bottomNavigationView.updateDotByKey("key_red_packet", false);
                } else {
                    bottomNavigationView.updateDotByKey("key_red_packet", true);
                }
            }

            // Both first-open actions go to the configured app page key, falling back to
            // key_first_page when TabConfig gives none.
            if (StringUtils.isEqual("action_first_open_daily_red_packets", intent.getAction()) && StringUtils.isEqual("reason_select_tab_one", intent.getStringExtra("reason"))) {
                int appwallKey_new = bottomNavigationView.getIndexByKey("key_first_page");
                String targetTab = TabConfig.getAppPageKey();
                if (!TextUtils.isEmpty(targetTab)) {
                    appwallKey_new = bottomNavigationView.getIndexByKey(targetTab);
                }
                viewPager.setCurrentItem(appwallKey_new, true);
                bottomNavigationView.selectIndex(appwallKey_new, false);
            }

            if (StringUtils.isEqual("action_first_open_other_app", intent.getAction())) {
                int appwallKey_new = bottomNavigationView.getIndexByKey("key_first_page");
                String targetTab = TabConfig.getAppPageKey();
                if (!TextUtils.isEmpty(targetTab)) {
                    appwallKey_new = bottomNavigationView.getIndexByKey(targetTab);
                }
                viewPager.setCurrentItem(appwallKey_new, true);
                bottomNavigationView.selectIndex(appwallKey_new, false);
            }


            // This broadcast finishes the activity and ends the whole process.
            if ("action_finish_activity".equals(intent.getAction())) {
                AppBoxHomeActivity.this.finish();
                System.exit(0);
            }
            // User info changes recheck the withdraw tip for the current page.
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                if (viewPager != null) {
                    checkShowAndHideWithdrawTips(viewPager.getCurrentItem());
                }
            }
            // Account changes retry SDK setup, which skips logged-out users.
            if (StringUtils.isEqual("action_refresh_account_state", intent.getAction())) {
                initMduiSdk();
            }
        }
    }

    /**
     * Handles novice requests to select a tab, whose key is carried in the reason extra.
     */
    class NoviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Objects.equals(intent.getAction(), "action_novice_home_select_page")) {
                String reason = intent.getStringExtra("reason");
                if (StringUtils.isNotBlank(reason)) {
                    // The reason is resolved through getFeedKey, so key_feed_flow falls back to
                    // other feed tabs.
                    int index = getFeedKey(reason);
                    String log = "viewPager.getChildCount()=" + viewPager.getChildCount();
                    // No pager children means the adapter has not been attached yet, so selection
                    // is retried once after 500 ms.
                    if (viewPager.getChildCount() == 0) {
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(index, false);
                                bottomNavigationView.selectIndex(index, false);
                            }
                        }, 500);
                    } else {
                        viewPager.setCurrentItem(index, false);
                        bottomNavigationView.selectIndex(index, false);
                    }

                }
                // red_task_scroll scrolls the red-packet page back to its top if that page exists.
                boolean isRedTaskScroll = intent.getBooleanExtra("red_task_scroll", false);
                if (isRedTaskScroll) {
                    if (mFragmentRedPackets != null) {
                        mFragmentRedPackets.scrollTo(0);
                    }
                }
            }
        }
    }
}
