/*
 * Interstitial shown before starting another app's launch activity, driven by intent extras:
 * package name, optional deep link, icon URL and app name. onCreate resolves the package's launch
 * intent and then takes one of three routes. With app_activities set and a matching plugin process
 * it starts the app directly; when ad slot 104 exists it shows a splash ad; otherwise it plays an
 * icon animation and waits for PluginLaunchManager to report the package launched. The ad and
 * loading routes end in launchApp, which the mHasLoaded flag lets run once. It is reached from ad
 * callbacks, launch-listener callbacks, the MSG_GO_MAIN timeout and onResume after a pause.
 * onDestroy clears all three handlers, so no queued launch or animation runs after the activity is
 * gone.
 */
package c.l.a.views;

import IxdaLor.AdController;
import IxdaLor.WeakHandler;
import IxdaLor.PluginLaunchManager;
import IxdaLor.ProviderCaller;
import IxdaLor.ImageLoader2;
import IxdaLor.LogUtil;
import IxdaLor.EventTracker;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.StatusBarHelper;
import IxdaLor.PluginManager2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;

import com.dralerio.droidplugin.IDroidPlugin;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ProxyActivity extends Activity implements WeakHandler.MessageCallback {

    /**
     * Duration in milliseconds shared by all four icon animators, so they start and end together.
     */
    private static final int time = 600;

    /**
     * Carries only the 100 ms delayed start of the icon animation in initSplashLoading.
     */
    final android.os.Handler mHandler = new android.os.Handler();
    private ImageView apk_img;
    private TextView loading_text;
    private TextView desc_text;
    private ImageView progressBar;
    private View loading_view;
    private RelativeLayout splashLoading;
    private RelativeLayout splashAd;
    private FrameLayout adPanel;
    private ImageView pluginIcon;
    private TextView pluginText;
    private TextView pluginDescription;

    /**
     * Set in onPause and cleared at the end of onResume. While true, onResume launches at once,
     * and launchApp starts without its 150 ms delay.
     */
    private boolean paused = false;

    /**
     * Delivers MSG_GO_MAIN to handleMsg through the MessageCallback this activity implements; it
     * acts as the splash-ad timeout.
     */
    private WeakHandler mAdHandler = new WeakHandler(this);

    private static final int MSG_GO_MAIN = 0x1;

    private String mPackageName = "";
    /**
     * When non-blank, launchApp opens this link as an ACTION_VIEW intent in a new task instead of
     * starting the launch intent.
     */
    private String mAdrLink = "";
    /**
     * True once launchApp has run; handleMsg and launchApp both check it, so a later trigger does
     * nothing.
     */
    private boolean mHasLoaded;

    /**
     * Pool for the random description line. The index is (int)(Math.random() * length);
     * Math.random is in [0, 1), so with 15 entries the index is 0 to 14 and never out of range.
     */
    private static int[] descRes = {R.string.start_plugin_desc_1, R.string.start_plugin_desc_2,
            R.string.start_plugin_desc_3, R.string.start_plugin_desc_4,
            R.string.start_plugin_desc_5, R.string.start_plugin_desc_6,
            R.string.start_plugin_desc_7, R.string.start_plugin_desc_8,
            R.string.start_plugin_desc_9, R.string.start_plugin_desc_10,
            R.string.start_plugin_desc_12,
            R.string.start_plugin_desc_13,
            R.string.start_plugin_desc_15,
            R.string.start_plugin_desc_16, R.string.start_plugin_desc_17};
    /**
     * Main-looper handler for the launch runnables posted by launchApp and onJump; cleared in
     * onDestroy.
     */
    private Handler handler =  new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy);
        splashLoading = (RelativeLayout) findViewById(R.id.splash_loading_container);
        splashAd = (RelativeLayout) findViewById(R.id.splash_ad_container);
        loading_text = (TextView) findViewById(R.id.loading_text);
        loading_view = findViewById(R.id.loading_view);
        desc_text = (TextView) findViewById(R.id.desc_text);
        StatusBarHelper.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        final String pkg = mPackageName = getIntent().getStringExtra("packageName");
        mAdrLink = getIntent().getStringExtra("adr_link");
        String imgurl = getIntent().getStringExtra("img_url");
        final String appName = getIntent().getStringExtra("appName");
        final String path = getIntent().getStringExtra("publicSourceDir");
        // Every later branch relies on this intent being non-null, which the early return below
        // guarantees.
        final Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            ToastUtils.show(this,"无法启动此应用",Toast.LENGTH_SHORT);
            HashMap<String, String> param = new HashMap<>();
            param.put("reason", "intent_null");
            param.put("package_name", mPackageName);
            param.put("sub_from", "1");
            // This failure event carries sub_from 1, which the same event sent from launchApp does
            // not.
            EventTracker.onEvent("B_LAUNCH_APP_FAILED", param);
            finish();
            return;
        }

        //该应用的插件信息满足条件时，指定其启动的Activity
        if("com.songheng.eastnews".equals(mPackageName) && intent != null){
            try {
                // The loop does not stop at the first match; every matching entry sets the same
                // component. A RemoteException is only logged, and the unmodified intent is used.
                for (IDroidPlugin.ProcessInfo info : PluginManager2.getInstance().getPluginInfos(mPackageName)) {
                    // The launch is redirected to a fixed MainActivity component when a plugin
                    // entry's getProcessName() equals the package and its getActivityCount() is at least 1.
                    if(mPackageName.equals(info.getProcessName()) && info.getActivityCount() >= 1){
                        //修改原intent的component
                        intent.setComponent(new ComponentName(mPackageName,"com.songheng.eastfirst.common.view.activity.MainActivity"));
                    }
                }
            } catch (RemoteException e) {
                LogUtil.logException(null, e);
            }
        }

        //直接启动
        boolean appActivity = getIntent().getBooleanExtra("app_activities", false);
        // With app_activities set, the splash is skipped when a plugin entry's getProcessName() equals the
        // process of the activity the intent resolves to. An exception during the lookup falls
        // through to the splash or ad path below.
        if (appActivity) {
            if (intent == null){
                ToastUtils.show(this,"无法启动此应用",Toast.LENGTH_SHORT);
                finish();
            }
            // If nothing resolves, resolveInfo is null and the processName read below throws
            // inside the try, so control falls through to the ad or loading route.
            ActivityInfo resolveInfo = intent.resolveActivityInfo(getPackageManager(), 0);
            try {
                List<IDroidPlugin.ProcessInfo> allPackageInfo = PluginManager2.getInstance().getPluginInfos(pkg);
                for (IDroidPlugin.ProcessInfo linfo : allPackageInfo) {
                    String processName = linfo.getProcessName();
                    if (TextUtils.equals(processName, resolveInfo.processName)) {
                        overridePendingTransition(0, 0);
                        // Before starting the app, the content provider is called with action
                        // real_launch_plugin and the package; launchApp sends the same call. This
                        // direct route bypasses launchApp and mHasLoaded.
                        Bundle _data = new Bundle();
                        _data.putString("action", "real_launch_plugin");
                        _data.putString("packageName", intent.getPackage());
                        ProviderCaller.call(getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                                "core_process_statistics", null, _data);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return;
                    }
                }
            } catch (Exception e) {
            }

        }
        //有广告位时加载开屏广告
        if (AdController.hasAdSlot(104)) {
            initSplashAd(intent, imgurl, appName);
        } else {
            // No ad slot: show the loading animation and wait for the plugin launch state.
            initSplashLoading(intent, pkg, imgurl, appName);
        }
    }

    /**
     * Shows the loading container and hides the ad container. The animation is built inside a
     * runnable posted 100 ms later, so the window positions it reads are taken then, not during
     * onCreate.
     */
    private void initSplashLoading(final Intent intent, final String packageName, String imgurl, final String appName) {
        splashLoading.setVisibility(View.VISIBLE);
        splashAd.setVisibility(View.GONE);
        progressBar = (ImageView) findViewById(R.id.progress);
        //进行分身loading
        apk_img = (ImageView) findViewById(R.id.apk_img);
        ImageLoader2.displayImage(apk_img, imgurl, R.drawable.app_default_icon);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View strut = findViewById(R.id.line);
                int[] endLocation = new int[2];
                strut.getLocationInWindow(endLocation);
                int endX = endLocation[0];
                int endY = endLocation[1];
                int[] startLocation = new int[2];
                apk_img.getLocationInWindow(startLocation);
                int startX = startLocation[0];
                int startY = startLocation[1];
                // The icon starts offset by the vector from itself to the R.id.line view and
                // animates back to offset 0. For example, with the icon at y 800 and the line at y
                // 400, translationY runs from -400 to 0 while the icon scales from half to full
                // size.
                ObjectAnimator translateX = ObjectAnimator.ofFloat(apk_img, "translationX", endX - startX, 0);
                translateX.setDuration(time);
                ObjectAnimator translateY = ObjectAnimator.ofFloat(apk_img, "translationY", endY - startY, 0);
                translateY.setDuration(time);

                ObjectAnimator scaleLargeX = ObjectAnimator.ofFloat(apk_img, "scaleX", 0.5f, 1f);
                scaleLargeX.setDuration(time);
                ObjectAnimator scaleLargeY = ObjectAnimator.ofFloat(apk_img, "scaleY", 0.5f, 1f);
                scaleLargeY.setDuration(time);
                // The listener sits on translateX alone; since all four animators share duration
                // and start together, its end marks the end of the set.
                translateX.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loading_view.setVisibility(View.VISIBLE);
                        progressBar.setImageResource(R.drawable.start_plugin_loading);
                        // The cast requires start_plugin_loading to be an AnimationDrawable;
                        // starting it runs the frame loop on the progress image.
                        AnimationDrawable animationDrawable = (AnimationDrawable) progressBar.getDrawable();
                        animationDrawable.start();

                        if(intent != null){
                            // If the package already finished launching, launch now. Otherwise
                            // AppLaunchStateListener calls launchApp later, on success or failure
                            // alike.
                            if (PluginLaunchManager.getInstance().isLaunchFinished(packageName)) {
                                launchApp(intent);
                            } else {
                                PluginLaunchManager.getInstance().setLaunchListener(packageName, new AppLaunchStateListener(ProxyActivity.this, intent));
                            }
                        }else {
                            ToastUtils.show(ProxyActivity.this,"无法启动此应用",Toast.LENGTH_SHORT);
                            HashMap<String, String> param = new HashMap<>();
                            param.put("reason", "intent_null");
                            param.put("package_name", mPackageName);
                            EventTracker.onEvent("B_LAUNCH_APP_FAILED", param);
                            finish();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translateX).with(translateY).with(scaleLargeX).with(scaleLargeY);
                animatorSet.start();
            }
        }, 100);
        // With no app name, a generic loading string is used; otherwise the name is formatted into
        // proxy_activity_loading_text.
        if (TextUtils.isEmpty(appName)){
            loading_text.setText(getString(R.string.droidplugin_loading));
        } else {
            String fromHtml = String.format(getString(R.string.proxy_activity_loading_text), appName);
            loading_text.setText(fromHtml);
        }
        int length = descRes.length;
        double v = Math.random() * length;
        int i = (int) v;
        desc_text.setText(getString(descRes[i]));
    }

    /**
     * splashAd is not made visible here; onShow swaps the containers only when the ad delivers a
     * non-null view.
     */
    private void initSplashAd(final Intent intent, String imgurl, String appName) {
        apk_img = (ImageView) findViewById(R.id.apk_img);
        ImageLoader2.displayImage(apk_img, imgurl, R.drawable.app_default_icon);
        adPanel = (FrameLayout) findViewById(R.id.ad_panel);
        pluginIcon = (ImageView) findViewById(R.id.plugin_icon);
        ImageLoader2.displayImage(pluginIcon, imgurl, R.drawable.app_default_icon);

        pluginText = (TextView) findViewById(R.id.plugin_title);
        pluginText.setText(String.format(getString(R.string.proxy_activity_loading_text), appName));

        pluginDescription = (TextView) findViewById(R.id.plugin_description);
        int length = descRes.length;
        double v = Math.random() * length;
        int i = (int) v;
        pluginDescription.setText(getString(descRes[i]));

        // Timeout: if no ad callback launches first, MSG_GO_MAIN arrives after the slot's wait
        // time and handleMsg launches the app.
        mAdHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AdController.getSlotWaitTime(104));

        // The listener keeps its own reference to the launch intent, which may carry the component
        // set in onCreate.
        AdController.showAd(this, splashAd, adPanel, 104, new OnAdListener(this,intent), "1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages and runnables here stops the ad timeout, the delayed animation
        // start and the 150 ms launch from running after destruction.
        mAdHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (progressBar != null) {
            progressBar.clearAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        // After a pause, for example when the user leaves through an ad, the timeout is cancelled
        // and the app launched with a launch intent resolved again from the extra. paused is still
        // true during that call, so launchApp takes its immediate path.
        if (paused) {
            mAdHandler.removeCallbacksAndMessages(null);
            String packageName = getIntent().getStringExtra("packageName");
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            launchApp(launchIntent);
        }
        super.onResume();
        paused = false;
    }

    /**
     * Holds the activity only through a WeakReference, so the listener does not keep a finished
     * activity alive; each callback returns early once the activity has been collected.
     */
    static class OnAdListener implements AdController.AdViewListener {

        WeakReference<ProxyActivity> target;
        Intent launchIntent;

        OnAdListener(ProxyActivity activity, Intent intent) {
            target = new WeakReference<>(activity);
            this.launchIntent = intent;
        }

        /**
         * State value AdController reads and writes through getState and setState; it starts at 0
         * and onShow sets it to 2.
         */
        AtomicInteger ref = new AtomicInteger(0);

        @Override
        public void onShow(View view) {
            if (target == null || target.get() == null) {
                return;
            }
            ProxyActivity activity = target.get();
            if (view != null) {
                // Replaces any earlier ad view, then switches from the loading container to the ad
                // container.
                activity.adPanel.removeAllViews();
                activity.adPanel.addView(view);

                activity.splashLoading.setVisibility(View.GONE);
                activity.splashAd.setVisibility(View.VISIBLE);
            }
            if (getState() != 2) {
                setState(2);
            }
        }

        @Override
        public void onClick() {
            if (target == null || target.get() == null) {
                return;
            }
            // A click only cancels the timeout, so the app is not launched automatically while the
            // ad click is handled; the launch then comes from onResume or onJump.
            target.get().mAdHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onJump() {
            if (target == null || target.get() == null) {
                return;
            }
            ProxyActivity activity = target.get();
            activity.mAdHandler.removeCallbacksAndMessages(null);
            // The timeout is removed first; the launch is then posted to the main-looper handler
            // so launchApp runs on the main thread.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.launchApp(launchIntent);
                }
            });
        }

        @Override
        public int getState() {
            return ref.get();
        }

        @Override
        public void setState(int state) {
            ref.set(state);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                // The launch intent is resolved again from the package extra, not taken from
                // onCreate.
                if (!mHasLoaded) {
                    String pkg = getIntent().getStringExtra("packageName");
                    Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);

                    launchApp(intent);
                }
                break;
        }
    }

    private void launchApp(final Intent intent) {
        // Only the first call launches. The flag is set right after that check so a later
        // MSG_GO_MAIN timeout skips its launch. The flag is never cleared.
        if (mHasLoaded) {
            return;
        }
        mHasLoaded = true;
        // mHasLoaded is already true here, so a null intent still counts as the one launch attempt
        // and later triggers are ignored.
        if (intent == null) {
            ToastUtils.show(this, "无法启动此应用", Toast.LENGTH_SHORT);
            HashMap<String, String> param = new HashMap<>();
            param.put("reason", "intent_null");
            param.put("package_name", mPackageName);
            EventTracker.onEvent("B_LAUNCH_APP_FAILED", param);
            finish();
            return;
        }


        // When paused, the launch happens at once. Otherwise it is posted 150 ms later on handler,
        // where onDestroy can still cancel it.
        if (paused) {
            if (StringUtils.isNotBlank(mAdrLink)) {
                Intent deepLink = new Intent(Intent.ACTION_VIEW);
                deepLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                deepLink.setData(Uri.parse(mAdrLink));
                startActivity(deepLink);
            } else {
                Bundle _data = new Bundle();
                _data.putString("action", "real_launch_plugin");
                _data.putString("packageName", intent.getPackage());
                ProviderCaller.call(getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                        "core_process_statistics", null, _data);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Entry transition is disabled before starting the target; the fade pair is
                    // applied after finish.
                    overridePendingTransition(0, 0);
                    if (StringUtils.isNotBlank(mAdrLink)) {
                        Intent deepLink = new Intent(Intent.ACTION_VIEW);
                        deepLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        deepLink.setData(Uri.parse(mAdrLink));
                        startActivity(deepLink);
                    } else {
                        Bundle _data = new Bundle();
                        _data.putString("action", "real_launch_plugin");
                        _data.putString("packageName", intent.getPackage());
                        ProviderCaller.call(getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                                "core_process_statistics", null, _data);
                        startActivity(intent);
                    }
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 150);

        }
    }

    /**
     * Launch callbacks may arrive off the main thread, so both methods hop to it with
     * runOnUiThread before calling launchApp.
     */
    static class AppLaunchStateListener implements PluginLaunchManager.LaunchListener {

        WeakReference<ProxyActivity> target;
        Intent launchIntent;

        public AppLaunchStateListener(ProxyActivity activity, Intent intent) {
            target = new WeakReference<>(activity);
            this.launchIntent = intent;
        }

        @Override
        public void onLaunchSucceed(String packageName) {
            if (target == null || target.get() == null) {
                return;
            }
            final ProxyActivity activity = target.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.launchApp(launchIntent);
                }
            });
        }

        @Override
        public void onLaunchFailed(String packageName) {
            if (target == null || target.get() == null) {
                return;
            }
            final ProxyActivity activity = target.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.launchApp(launchIntent);
                }
            });
        }
    }
}
