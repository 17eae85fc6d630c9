/*
 * Ties every screen's lifecycle to page analytics and to the overlay windows drawn over it.
 * onCreate reads the "from" tag and the JSON extra info that setFrom wrote into the launching
 * intent, then asks the subclass for its page id and base params. onResume starts the float-window
 * timers, reward polling and coin countdown, sends a page-enter event and registers a home-key
 * receiver; onPause undoes each of these, reports durations and unregisters the receiver. The
 * decor-view listener added in onStart shows the float, read-time and reward box windows on attach
 * and removes them on detach. Screens whose component name contains "AppBoxHomeActivity" skip the
 * float-window timers and windows but still get reward polling and the events.
 */
package c.l.a.views;

import IxdaLor.CoinClockManager;
import IxdaLor.PageTag;
import IxdaLor.FloatWindowManager;
import IxdaLor.ReadFloatWindowManager;
import IxdaLor.RewardBoxWindow;
import IxdaLor.GygState;
import IxdaLor.PermissionRequest;
import IxdaLor.PermissionDenied;
import IxdaLor.PermissionGranted;
import IxdaLor.PermissionNeverAskAgain;
import IxdaLor.UserManager;
import IxdaLor.HomeKeyReceiver;
import IxdaLor.PageShowRecorder;
import IxdaLor.StatisticsReporter;
import IxdaLor.AdFlags;
import IxdaLor.ActivityCleaner;
import IxdaLor.EventTracker;
import IxdaLor.PermissionUtils2;
import IxdaLor.ViewUtils;
import IxdaLor.ToastUtils;
import IxdaLor.FlashToast;
import IxdaLor.PowerSavingMonitor;
import IxdaLor.DeviceUtils;
import IxdaLor.InstalledPackages;
import IxdaLor.StatusBarHelper;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;

import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply getPageId; they may override getParams_2 and putExtraInfo to add data to
 * the page events.
 */
public abstract class AppBoxBaseActivity extends AppCompatActivity {

    /**
     * 当前activity的名称
     */
    public static String currentActivityName = "";

    public static final String key_from = "key_from";
    public static final String key_extra_info = "key_extra_info";

    /**
     * 对应半埋点中的页面名称
     */
    public String pageId = "";
    /**
     * JSON array string from the launching intent; it becomes null when the intent lacks the
     * extra, which getExtraInfo tolerates.
     */
    private String extraInfo = "";
    private DecorViewListener listener = new DecorViewListener();
    /**
     * Stays true through the first onResume's enterPage call, so only that first event reports
     * "isFirstResume" as true.
     */
    protected boolean isFirstResume = true;
    /**
     * Stays -1 until the first resume; onPause adds a duration only once this is positive.
     */
    private long resumeTime = -1;

    private DecorOutListener decorOutListener;
    private boolean isGameModule = false;
    private HomeKeyReceiver homeWatcherReceiver;

    /**
     * 是否是广告
     */
    public boolean isAdx = false;

    /**
     * Base params from getParams_2(); each event copies them into a new map, so this map itself is
     * never changed here.
     */
    protected HashMap<String, String> params = null;

    protected long startTime = 0;
    private boolean showFloatWindow = true;
    /**
     * Also decides in onResume whether PageTag resets reward states (true) or read counts (false).
     */
    private boolean showReadFloatWindow = false;
    private String channel_type;
    public String mFrom = "";
    /**
     * 设置from，并且将此from写入jsonarray的字符串,此jsonarray放到intent里，在获取时直接转成jsonarray
     *
     * @param extrainfos key：场景，key：内容
     */
    public static void setFrom(Intent intent, String from, Map<String, String> extrainfos) {
        if (intent != null) {
            intent.putExtra(key_from, from);
        }

        if (extrainfos != null) {
            Set<Map.Entry<String, String>> entrySet = extrainfos.entrySet();
            Iterator<Map.Entry<String,String>> it = entrySet.iterator();
            JSONArray jsonArray = new JSONArray();
            while (it.hasNext()){
                Map.Entry<String,String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(key, value);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The length check keeps an empty map from writing an empty array "[]".
            if (intent != null && jsonArray.length() > 0) {
                intent.putExtra(key_extra_info, jsonArray.toString());
            }
        }
    }

    /**
     * Called once, in onCreate after the intent extras are read, so an implementation can already
     * use mFrom.
     */
    protected abstract String getPageId();

    public static final String key_extra_scene_info="local_click_from";

    /**
     * Tagged with the phone-status request code; onRequestPermissionsResult forwards only that
     * code to PermissionRequest.dispatchPermissionResult.
     */
    @PermissionGranted(requestCode = PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void grantedPhoneStatus() {
        PageShowRecorder.getInstance().resetFlags();
    }

    @PermissionDenied(requestCode = PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void deniedPhoneStatus() {
        PageShowRecorder.getInstance().recordCurrentPage();
        // The first argument is false here and true in neverAskPhoneStatus, marking a plain denial
        // versus "never ask again".
        PermissionUtils2.reportDeniedPermissions(false, new String[]{Manifest.permission.READ_PHONE_STATE});
    }

    @PermissionNeverAskAgain(requestCode = PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void neverAskPhoneStatus() {
        // Only the never-ask case shows the tips dialog, because the system will no longer show
        // its own prompt.
        DialogHelper.showPermissionTipsDialog(this, getResources().getString(R.string.dialog_phone_permission_content)).show();
        PageShowRecorder.getInstance().recordCurrentPage();
        PermissionUtils2.reportDeniedPermissions(true, new String[]{Manifest.permission.READ_PHONE_STATE});
    }

    public void setDecorOutListener(DecorOutListener decorOutListener) {
        this.decorOutListener = decorOutListener;
    }


    /**
     * 在onCreate之后，初始化pageId
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserManager.getInstance().initUserData();
        initImmersionBar();

        // getStringExtra returns null for a missing extra, so both fields may become null despite
        // their "" initializers; later uses go through TextUtils.isEmpty.
        if (getIntent() != null) {
            extraInfo = getIntent().getStringExtra(key_extra_info);
            mFrom = getIntent().getStringExtra(key_from);
        }

        pageId = getPageId();
        params = getParams_2();

        AdFlags.initAdFlags();
    }

    /**
     * Protected so a subclass can change the status bar; the default is a white bar with dark
     * font.
     */
    protected void initImmersionBar() {
        StatusBarHelper.with(this)
                .setStatusBarColor(R.color.white)
                .setDarkFont(true)
                .init();
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Applies only to intents naming one of the two WeChat entry classes explicitly, when
            // the com.tencent.mm package is found by InstalledPackages and
            // DeviceUtils.isWxLoggedIn() is false. Any exception is swallowed so the launch below
            // still happens.
            if (intent != null && intent.getComponent() != null && ("com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(intent.getComponent().getClassName()) ||
                    "com.tencent.mm.plugin.base.stub.WXPayEntryActivity".equals(intent.getComponent().getClassName())) &&
                    InstalledPackages.getInstance().getPackageInfo("com.tencent.mm") != null && !DeviceUtils.isWxLoggedIn()) {
                intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
            }
        } catch (Exception e) {

        }
        super.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivityName = getClass().getName();
        if(showReadFloatWindow){
            PageTag.resetRewardStates();
        }else{
            PageTag.resetReadCounts();
        }
        TCAgent.onPageStart(AppBoxApplication.getHostContext(), pageId);

        // Compared against the ComponentName string, so any component whose name contains
        // "AppBoxHomeActivity" counts as the home screen.
        if (!getComponentName().toString().contains("AppBoxHomeActivity")) {
            String packageName = "c.l.a";
            String moduleName = getComponentName().getShortClassName();
            if (getComponentName().getShortClassName().contains("X5WebViewActivity")) {
                packageName = "c.l.a.webview";
                // Example: mFrom "feed,feed_news" gives the short class name plus "_topic", while
                // "feed,feed_home" or an empty mFrom keeps the plain short class name.
                if (!TextUtils.isEmpty(mFrom) && mFrom.startsWith("feed,feed_") && !mFrom.contains("feed,feed_home")) {
                    moduleName = getComponentName().getShortClassName() + "_topic";
                } else {
                    moduleName = getComponentName().getShortClassName();
                }
            }
            Log.i("daddfgtyghhghw",  "onResume");
            // The float-window timer is keyed by the component name string, the same key
            // dismissWindow uses when the decor view detaches.
            FloatWindowManager.getInstance().startTimer(AppBoxApplication.getAppContext(), packageName, getComponentName().toString());
            ReadFloatWindowManager.getInstance().scheduleReadTimeUpdate(AppBoxApplication.getAppContext(), this, getComponentName().toString(), moduleName, false, isGameModule);
            PageShowRecorder.getInstance().setCurrentActivity(this);
            GygState.enableTimeCheck();
        }
        RewardBoxWindow.startPolling(AppBoxApplication.getAppContext(), "c.l.a");
        CoinClockManager.resumeCountdown();
        ViewUtils.setBackgroundResourceSafe(findViewById(R.id.back), R.drawable.ripple_bg);
        resumeTime = System.currentTimeMillis();
        StatisticsReporter.onEvent("on_activity_resumed", "c.l.a", getComponentName().getClassName(), getExtraInfo());
        // Runs before isFirstResume is cleared, so the first visit reports "true" and every later
        // resume reports "false".
        if (!TextUtils.isEmpty(pageId)) {
            enterPage();
        }
        isFirstResume = false;
        // The null check inside keeps repeated resumes from registering twice; onPause unregisters
        // and clears the field again.
        registerHomeWatcherReceiver();
    }

    /**
     * Starts the duration clock that leavePage reads and sends the enter event with a fresh map
     * holding params, "isFirstResume" and whatever putExtraInfo(true, ...) adds.
     */
    private void enterPage() {
        startTime = System.currentTimeMillis();

        HashMap<String, String> paramsTmp = new HashMap<>();
        if (params != null) {
            paramsTmp.putAll(params);
        }
        paramsTmp.put("isFirstResume", "" + isFirstResume);

        putExtraInfo(true, paramsTmp);
        EventTracker.onPageResume(pageId, paramsTmp);
        paramsTmp.toString();
    }

    /**
     * Duration is measured from the startTime set by enterPage; for example, entering at 10000 ms
     * and leaving at 13500 ms sends "duration" = "3500".
     */
    private void leavePage() {
        HashMap<String, String> paramsTmp = new HashMap<>();
        if (params != null) {
            paramsTmp.putAll(params);
        }
        putExtraInfo(false, paramsTmp);
        long currentTimeMillis = System.currentTimeMillis();
        long duration = currentTimeMillis - startTime;
        String msg = "leavePage:" + pageId + "===duration==" + duration + "======key_extra_scene_info===" + paramsTmp.get(key_extra_scene_info);
        paramsTmp.put("duration", duration + "");
        EventTracker.onPagePause(pageId, paramsTmp);
        paramsTmp.toString();
    }

    /**
     * Default null, in which case the page events start from an empty map.
     */
    protected HashMap<String, String> getParams_2() {
        return null;
    }

    /**
     * Hook with an empty default; isEnter is true for enter events and false for leave events.
     */
    public void putExtraInfo(boolean isEnter, HashMap<String, String> params) {
    }


    private void registerHomeWatcherReceiver() {
        try {
            if (homeWatcherReceiver == null) {
                homeWatcherReceiver = new HomeKeyReceiver();
                // Pressing the home key sends the ACTION_CLOSE_SYSTEM_DIALOGS broadcast, which is
                // what HomeKeyReceiver listens for.
                final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(homeWatcherReceiver, homeFilter);
            }
        }catch (Exception e){

        }
    }

    private void unRegisterHomeWatcherReceiver() {
        try {
            // Failures, such as unregistering when nothing is registered, are swallowed, and the
            // field is then left as it was.
            unregisterReceiver(homeWatcherReceiver);
            homeWatcherReceiver = null;
        }catch (Exception e){

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Removing first keeps the same listener from being attached twice when onStart runs again
        // after onStop.
        getWindow().getDecorView().removeOnAttachStateChangeListener(listener);
        getWindow().getDecorView().addOnAttachStateChangeListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(AppBoxApplication.getHostContext(), pageId);
        if (!getComponentName().toString().contains("AppBoxHomeActivity")) {
            Log.i("daddfgtyghhghw",  "onPause");
            FloatWindowManager.getInstance().stopTimer(this);
            ReadFloatWindowManager.getInstance().stopCheckTimer(this);
        }

        RewardBoxWindow.stopPolling();
        CoinClockManager.pauseCountdown();
        // A separate map from getExtraInfo, not from params; its "duration" uses resumeTime, e.g.
        // resumed at 5000 ms and paused at 8000 ms gives "3000", and is sent even when pageId is
        // empty.
        Map<String, String> params = getExtraInfo();
        if (resumeTime > 0) {
            long resumeDuration = System.currentTimeMillis() - resumeTime;
            params.put("duration", resumeDuration + "");
        }
        if (!TextUtils.isEmpty(pageId)) {
            leavePage();
        }

        BoxTracker.onPause();
        StatisticsReporter.onEvent("on_activity_paused", "c.l.a", getComponentName().getClassName(), params);

        GygState.disableTimeCheck();
        // Pairs with the registration done at the end of onResume, so the receiver is only active
        // while the screen is resumed.
        unRegisterHomeWatcherReceiver();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCleaner.release(this);
        ToastUtils.cancelAll();
        FlashToast.clearCurrentToast();
    }

    /**
     * Parses extraInfo in the format setFrom writes and merges every object's keys into one new
     * map; a later duplicate key overwrites an earlier one, and "from" is put last, so mFrom beats
     * any "from" key in the extra info. A parse error is printed and keeps whatever was added
     * before it.
     */
    public Map<String, String> getExtraInfo() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                JSONArray jsonArray = new JSONArray(extraInfo);
                int i=0;
                int length = jsonArray.length();
                while (i<length){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        String value = jsonObject.optString(key);
                        map.put(key, value);
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(mFrom)) {
            map.put("from", mFrom);
        }
        return map;
    }


    public void setShowFloatWindow(boolean showFloatWindow) {
        this.showFloatWindow = showFloatWindow;
    }
   public void setShowReadFloatWindow(boolean showReadFloatWindow) {
        this.showReadFloatWindow = showReadFloatWindow;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    /**
     * 是否是游戏模块　悬浮窗逻辑不一样
     */
    public void isGameModule(boolean gameModule) {
        isGameModule = gameModule;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone-status code is dispatched to the annotated handlers above; other codes go
        // only to the superclass.
        if(requestCode == PHONESTATUS_PERMISSION_REQUEST_CODE) {
            PermissionRequest.dispatchPermissionResult(this, requestCode, permissions, grantResults);

        }
    }

    public static final int PHONESTATUS_PERMISSION_REQUEST_CODE = 4113;

    /**
     * Runs when the window containing the decor view is added or removed, which drives showing and
     * hiding the overlays for this screen.
     */
    class DecorViewListener implements View.OnAttachStateChangeListener {

        @Override
        public void onViewAttachedToWindow(View v) {
            if (!getComponentName().toString().contains("AppBoxHomeActivity")) {
                if (isAdx) {
                    return;
                }
                if (decorOutListener != null) {
                    decorOutListener.onViewAttachedToWindow(v);
                }

                try {
                    // Each window has its own flag, so a screen can show the float window, the
                    // read-time view, both or neither.
                    if (showFloatWindow) {
                        String className = getComponentName().getShortClassName();
                        FloatWindowManager.getInstance().showWindow(AppBoxApplication.getAppContext(), AppBoxBaseActivity.this);
                        PowerSavingMonitor.shouldReport(true);
                    }
                    if(showReadFloatWindow) {
                        // The read-time view is shown, and later removed, only while a user is
                        // logged in.
                        if (UserManager.getInstance().isLoggedIn()) {
                            ReadFloatWindowManager.getInstance().showReadTimeView(AppBoxApplication.getAppContext(), AppBoxBaseActivity.this, channel_type, false, isGameModule);
                            PowerSavingMonitor.shouldReport(true);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Outside the home check, so the reward box is shown for every screen, including home
            // and ad screens.
            RewardBoxWindow.show(AppBoxBaseActivity.this, AppBoxApplication.getAppContext());
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (!getComponentName().toString().contains("AppBoxHomeActivity")) {
                if (isAdx) {
                    return;
                }
                if (decorOutListener != null) {
                    decorOutListener.onViewDetachedFromWindow(v);
                }
                try {
                    if (showFloatWindow) {
                        FloatWindowManager.getInstance().dismissWindow(getComponentName().toString());
                    }
                    if(showReadFloatWindow) {
                        if (UserManager.getInstance().isLoggedIn()) {
                            // The read-time view is removed by this activity's hashCode.
                            ReadFloatWindowManager.getInstance().removeReadTimeView(AppBoxBaseActivity.this.hashCode());
                        }
                    }
                } catch (Exception e) {
                }
            }
            RewardBoxWindow.dismiss(AppBoxBaseActivity.this);
        }
    }


    /**
     * Lets a screen react to its decor view attaching and detaching; it is called only on
     * non-home, non-ad screens, before the float windows are handled.
     */
    public interface DecorOutListener {
        void onViewAttachedToWindow(View v);

        void onViewDetachedFromWindow(View v);

    }
}
