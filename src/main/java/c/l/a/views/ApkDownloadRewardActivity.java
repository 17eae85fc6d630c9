/*
 * Shows a waiting page while an app is downloaded and installed, counts up a reward figure set by
 * the server, and then launches the installed app. onCreate reads the package and launch options
 * from the Intent, sends a "start" reward request, registers as a DownloadManager listener and
 * plays an icon fly-in animation. The DownloadManager callbacks set the download and install
 * flags, and a successful install can lead to preStartPlugin, which binds the plugin process and
 * then launches the app either at once or through AppLaunchStateListener. onDestroy unregisters
 * the listener, sends an "end" reward request with the running total and a finished flag, and logs
 * a close event.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.DownloadManager;
import IxdaLor.EventTracker;
import IxdaLor.ExchangeRate;
import IxdaLor.ProviderCaller;
import IxdaLor.ImageLoader2;
import IxdaLor.LogUtil;
import IxdaLor.PluginManager2;
import IxdaLor.PluginLaunchManager;
import IxdaLor.ReadTimeManager;
import IxdaLor.ResponseCallback;
import IxdaLor.RewardSessionManager;
import IxdaLor.StatParamsBuilder;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.presenters.FeedHelper;

import com.dralerio.droidplugin.IDroidPlugin;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * 下载应用奖励界面
 */

public class ApkDownloadRewardActivity extends AppBoxBaseActivity implements DownloadManager.DownloadListener {

    private static final String TAG = "download_reward_page";
    public static final String key_packageName = "key_packageName";
    public static final String key_apk_img_url = "key_apk_img_url";
    public static final String key_apk_name = "key_apk_name";
    public static final String key_install_to_outside = "key_install_to_outside";
    public static final String key_is_cpd_download = "key_is_cpd_download";
    public static final String key_deeplink = "key_deeplink";

    /**
     * Duration in milliseconds of each of the four icon animators in startAnimation.
     */
    private static final int time = 600;
    private String packageName = "";
    private String apkName = "";
    private boolean installToSide = false;
    private String apkImgUrl = "";
    private RelativeLayout splashLoading;
    private ImageView progressBar;
    private View reward_area;
    private TextView loading_text, desc_text, rewardText1, rewardText2;
    private View loading_view;
    private ImageView apk_img;
    private final Handler mHandler = new Handler();
    /**
     * Set by onInstallSucceed for this package only; read by onDestroy, addReward and the stats
     * maps.
     */
    private boolean packageNameIsInstalled = false;
    private boolean packageDownloadSucess = false;
    private boolean is_cpd_download = false;
    private Dialog errorDialog;
    /**
     * Delay in milliseconds between reward increments; addReward reposts itself with this delay.
     */
    private final int cycle = 500;
    /**
     * Stays null until a server response lists packageName; while null, onDestroy sends no "end"
     * request.
     */
    private RewardInfo rewardInfo;
    /**
     * Holds only the latest reward request, because requestRewardData cancels the previous one
     * before replacing it.
     */
    private Call<ResponseBody> call;
    private String deepLink;

    /**
     * Reward settings for one package; reward_flash_add is the running total shown on screen and
     * starts at reward_flash, and a non-empty finised_time makes startReward show the reward as
     * already claimed.
     */
    class RewardInfo {
        private String packageName = "";
        private int reward_flash = 0;
        private int random_max = 0;
        private int random_min = 0;
        private int reward_flash_max = 0;
        private int reward_flash_add = 0;
        private String finised_time = "";

        private RewardInfo() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_reward_activity);
        Intent intent = this.getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra(key_packageName);
            apkImgUrl = intent.getStringExtra(key_apk_img_url);
            installToSide = intent.getBooleanExtra(key_install_to_outside, false);
            apkName = intent.getStringExtra(key_apk_name);
            is_cpd_download = intent.getBooleanExtra(key_is_cpd_download,false);
            deepLink = intent.getStringExtra(key_deeplink);
        }
        // Sent before the views below are looked up; its response reaches startReward, which uses
        // the reward views.
        requestRewardData(packageName, "", "","start");

        splashLoading = (RelativeLayout) this.findViewById(R.id.splash_loading_container);
        loading_text = (TextView) this.findViewById(R.id.loading_text);
        loading_view = this.findViewById(R.id.loading_view);
        desc_text = (TextView) this.findViewById(R.id.desc_text);
        reward_area = this.findViewById(R.id.reward_area);
        rewardText1 = (TextView) this.findViewById(R.id.reward_text1);
        rewardText2 = (TextView) this.findViewById(R.id.reward_text2);
        // Paired with removeApkMonitor in onDestroy, so callbacks stop when the page is destroyed.
        monitorApkInstallStatus();
        startAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends it, except while the error dialog exists; its dismiss listener
        // then does the finishing.
        if (errorDialog == null) {
            this.finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        removeApkMonitor();
        if (call != null) {
            call.cancel();
        }
        if (rewardInfo != null) {
            boolean finished;
            // For CPD downloads installed outside, a finished download counts as done; otherwise
            // only an install does. Example: CPD, installToSide true, download completed, not
            // installed gives "true".
            if (is_cpd_download) {
                finished=(installToSide&&packageDownloadSucess)||(!installToSide&&packageNameIsInstalled);
            }else {
                finished = packageNameIsInstalled;
            }
            // This new request replaces the call cancelled just above and is not itself cancelled
            // here.
            requestRewardData(packageName, "" + rewardInfo.reward_flash_add, finished?"true":"false", "end");
        }
        // Drops any pending addReward tick and the delayed animation runnable.
        mHandler.removeCallbacksAndMessages(null);
        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_plugin",
                null, "i_appicon", null);
        params.put("plugin_package_name", packageName);
        params.put("download_success", "" + packageDownloadSucess);
        params.put("install_success", "" + packageNameIsInstalled);
        params.put("installToSide", "" + installToSide);
        params.put("mProgress", "" + mProgress);
        EventTracker.onEvent("u_click_close_install_reward_page", params);
    }


    /**
     * Last progress value reported for packageName, used only in the stats maps.
     */
    private int mProgress = 0;

    /**
     * Each tick adds a random amount to the total, caps it at reward_flash_max, and either reposts
     * itself or stops and reports.
     */
    final Runnable addReward = new Runnable() {

        @Override
        public void run() {
            Random random = new Random();
            int range = rewardInfo.random_max - rewardInfo.random_min;
            // nextInt(range) yields 0 to range-1, so with random_min 2 and random_max 5 a tick
            // adds 2, 3 or 4; when range is 0 or less it adds exactly random_min.
            int randomReward = (range > 0 ? random.nextInt(range) : 0) + rewardInfo.random_min;
            rewardInfo.reward_flash_add = rewardInfo.reward_flash_add + randomReward;
            // Example: total 98 plus 4 with a cap of 100 gives 102, which is clamped to 100; a
            // total exactly equal to the cap keeps ticking.
            if (rewardInfo.reward_flash_add > rewardInfo.reward_flash_max) {
                rewardInfo.reward_flash_add = rewardInfo.reward_flash_max;
                rewardText1.setText("奖励已领取");
                rewardText2.setVisibility(View.GONE);
                reward_area.setVisibility(View.VISIBLE);
                // An "end" request, whose response calls startReward(true), so no new ticking is
                // scheduled from it.
                requestRewardData(packageName, "" + rewardInfo.reward_flash_add,
                        packageNameIsInstalled ? "true" : "false", "end");
            } else {
                if (reward_area.getVisibility() != View.VISIBLE) {
                    reward_area.setVisibility(View.VISIBLE);
                }
                rewardText1.setText("+" + rewardInfo.reward_flash_add);
                // The loop ends at the cap, in showErrorDialog, when finised_time is set, or when
                // onDestroy clears the handler.
                mHandler.postDelayed(addReward, cycle);
            }
        }
    };

    private void startAnimation() {
        splashLoading.setVisibility(View.VISIBLE);
        progressBar = (ImageView) this.findViewById(R.id.progress);
        apk_img = (ImageView) this.findViewById(R.id.apk_img);

        ImageLoader2.display(apk_img, apkImgUrl, R.drawable.app_default_icon);
        // Runs 100 ms later and reads the window positions of the line view and the icon.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View line = findViewById(R.id.line);
                int[] locationLineOnWindow = new int[2];
                // 获取组件在窗口中的位置
                line.getLocationInWindow(locationLineOnWindow);
                int xLine = locationLineOnWindow[0];
                int yLine = locationLineOnWindow[1];
                int[] locationApkOnWindow = new int[2];
                apk_img.getLocationInWindow(locationApkOnWindow);
                int xApk = locationApkOnWindow[0];
                int yApk = locationApkOnWindow[1];

                // The icon starts offset to the line's position and slides back to its own; e.g.
                // xLine 40 and xApk 300 animate translationX from -260 to 0.
                ObjectAnimator translationX = ObjectAnimator.ofFloat(apk_img, "translationX",
                        xLine - xApk, 0);
                translationX.setDuration(time);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(apk_img, "translationY",
                        yLine - yApk, 0);
                translationY.setDuration(time);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(apk_img, "scaleX",
                        0.5f, 1);
                scaleX.setDuration(time);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(apk_img, "scaleY",
                        0.5f, 1);
                scaleY.setDuration(time);
                translationX.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    // All four animators share the same duration, so the end of translationX marks
                    // the end of the fly-in; the loading frame animation then starts, which relies
                    // on start_plugin_loading being an AnimationDrawable.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loading_view.setVisibility(View.VISIBLE);
                        progressBar.setImageResource(R.drawable.start_plugin_loading);
                        ((AnimationDrawable) progressBar.getDrawable()).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translationX).with(translationY).with(scaleX).with(scaleY);
                animatorSet.start();
            }
        }, 100);

        // Falls back to a generic loading text when the Intent gave no app name.
        if (TextUtils.isEmpty(apkName)) {
            loading_text.setText(getString(R.string.droidplugin_loading));
        } else {
            loading_text.setText(String.format(getString(R.string.proxy_activity_loading_text_1), apkName));
        }
        if (UserManager.getInstance().isLogin()) {
            desc_text.setText(getString(R.string.start_plugin_desc_18));
        } else {
            desc_text.setText(getString(R.string.start_plugin_desc_no_login));
        }
    }

    /**
     * isFinish is true for responses to "end" requests; an already-claimed reward stops ticking
     * and shows the claimed text, an unclaimed one schedules the first tick only when not
     * finishing, and a missing rewardInfo hides the reward area.
     */
    private void startReward(boolean isFinish) {
        if (rewardInfo != null) {
            if (!TextUtils.isEmpty(rewardInfo.finised_time)) {
                mHandler.removeCallbacks(addReward);
                rewardText1.setText("奖励已领取");
                rewardText2.setVisibility(View.GONE);
                reward_area.setVisibility(View.VISIBLE);
            } else {
                if (!isFinish) {
                    mHandler.postDelayed(addReward, cycle);
                }
            }
        } else {
            reward_area.setVisibility(View.GONE);
            mHandler.removeCallbacks(addReward);
        }
    }

    private void monitorApkInstallStatus() {
        DownloadManager.getInstance().addListener(this);
    }

    private void removeApkMonitor() {
        DownloadManager.getInstance().removeListener(this);
    }

    private Intent launchIntent;

    /**
     * Expects launchIntent from preStartPlugin; with no intent it reports "intent_null" and
     * closes, and with a deep link it launches by protocol instead of the intent, but only when an
     * intent exists.
     */
    private void startPlugin() {
        if (launchIntent == null) {
            ToastUtils.show(this, "无法启动此应用", Toast.LENGTH_SHORT);
            HashMap<String, String> stats = new HashMap<>();
            stats.put("reason", "intent_null");
            stats.put("package_name",packageName);
            EventTracker.onEvent("B_LAUNCH_APP_FAILED", stats);
            finish();
        } else {
            if (TextUtils.isEmpty(deepLink)) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "real_launch_plugin");
                bundle.putString("packageName", launchIntent.getPackage());
                // Reports the real launch to the content provider before starting the app's launch
                // activity.
                ProviderCaller.call(getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "core_process_statistics", null, bundle);
                startActivity(launchIntent);
            } else {
                PluginLaunchManager.startByProtocol(this, "deeplink", deepLink);
            }
            finish();
            // Closes this page with a fade after handing off to the app.
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    /**
     * Runs after an install: starts a reward session or feed red-packet request, binds the plugin
     * process with the package's APK path, picks the launch intent, and launches now or waits for
     * the launch listener.
     */
    private void preStartPlugin() {
        try {
            final HashMap<String, String> extra = new HashMap<>();
            extra.put("from", "downloadRewardPage");
            if (RewardSessionManager.started) {
                RewardSessionManager.startSession(0, this, true);
            } else {
                if (!FeedHelper.feedFlagH && "a".equals(ExchangeRate.appWallShow) && !AppBoxHomeActivity.isMarketMode) {
                    ReadTimeManager.getInstance().requestFeedRedPackets(packageName);
                }
            }
            // Any exception in this block is printed and skipped, so the launch intent lookup
            // below still runs.
            PackageInfo pkgInfo = PluginManager2.getInstance().getPackageInfo(packageName, 0);
            PluginLaunchManager.getInstance().bindPluginProcess(getApplicationContext(),
                    packageName, pkgInfo.applicationInfo.publicSourceDir,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        // For this one package, if a plugin process named exactly like the package has at least
        // one activity, the launch targets a fixed main activity component.
        if ("com.songheng.eastnews".equals(packageName) && launchIntent != null) {
            try {
                IDroidPlugin.ProcessInfo[] pkgs = PluginManager2.getInstance().getPlugins(packageName);
                for (IDroidPlugin.ProcessInfo pkg : pkgs) {
                    if (packageName.equals(pkg.getProcessName()) && pkg.getActivityCount() >= 1) {
                        launchIntent.setComponent(new ComponentName(packageName, "com.songheng.eastfirst.common.view.activity.MainActivity"));
                    }
                }
            } catch (RemoteException e) {
                LogUtil.logException(null, e);
            }
        }
        // Launches at once when the plugin launch is already finished; otherwise startPlugin runs
        // from AppLaunchStateListener.
        if (PluginLaunchManager.getInstance().isLaunchFinished(packageName)) {
            startPlugin();
        } else {
            PluginLaunchManager.getInstance().setLaunchListener(packageName, new ApkDownloadRewardActivity.AppLaunchStateListener(this));
        }
    }

    public void onStartDownload(String pkgName, String title) {
    }

    @Override
    public void onDownloadPaused(String pkgName, String title) {

    }

    /**
     * Progress for other packages is ignored.
     */
    @Override
    public void onProgressChanged(String pkgName, int progress, String type) {
        if (packageName.equals(pkgName)) {
            mProgress = progress;
        }
    }

    /**
     * For a CPD download installed outside, a completed download closes the page.
     */
    @Override
    public void onCompleted(String pkgName, String title) {
        if(installToSide){

        }
        if (packageName.equals(pkgName)) {
            packageDownloadSucess = true;
            if (is_cpd_download) {
                if (installToSide) {
                    finish();
                }
            }
        }
    }

    /**
     * A CPD install not outside only closes the page; an outside CPD install and any non-CPD
     * install go on to preStartPlugin.
     */
    @Override
    public void onInstallSucceed(String pkgName, String title) {

        if (packageName.equals(pkgName)) {
            packageNameIsInstalled = true;
            if (is_cpd_download) {
                if (!installToSide) {
                    finish();
                }else {
                    preStartPlugin();
                }
            } else {
                preStartPlugin();
            }
        }
    }

    @Override
    public void onInstallFailed(String pkgName, String title) {
        // Only failures for this page's package show the dialog.
        if (packageName.equals(pkgName)) {
            showErrorDialog();
        }
    }

    @Override
    public void downloadError(String pkgName, String title) {
        if (packageName.equals(pkgName)) {
            packageDownloadSucess = false;
            showErrorDialog();
        }
    }

    public void onClearState(String pkgName) {

    }

    /**
     * Shows at most one error dialog and stops reward ticking; dismissing it finishes the activity
     * and clears the field.
     */
    private void showErrorDialog() {
        if (errorDialog != null) {
            return;
        }
        mHandler.removeCallbacks(addReward);
        errorDialog = new Dialog(ApkDownloadRewardActivity.this, R.style.BaseDialog);
        errorDialog.setContentView(R.layout.install_plugin_error_tips);
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ApkDownloadRewardActivity.this.finish();
                errorDialog = null;
            }
        });
        errorDialog.show();
    }


    /**
     * Cancels the pending request, sends a new one, and on success looks through data.infos for
     * the entry matching packageName; each match builds a fresh RewardInfo, so the running total
     * is reset to the server's reward_flash.
     */
    private void requestRewardData(final String packageName, final String reward_flash, final String finished, final String behavior) {
        if (call != null) {
            call.cancel();
        }
        // The "start" request sends empty reward and finished strings.
        call = ApiClient.getInstance().api.getRewardInfo(packageName, reward_flash, finished);
        call.enqueue(new ResponseCallback() {

            @Override
            public void OnSucceed(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject data1 = jsonObject.optJSONObject("data");
                    JSONArray infos = data1.optJSONArray("infos");
                    for (int i = 0; i < infos.length(); i++) {
                        JSONObject jsonObject1 = infos.optJSONObject(i);
                        String jsonPackageName = jsonObject1.optString("package_name");
                        if (packageName.equals(jsonPackageName)) {
                            rewardInfo = new RewardInfo();
                            rewardInfo.packageName = jsonPackageName;
                            rewardInfo.reward_flash = jsonObject1.optInt("reward_flash");
                            rewardInfo.random_max = jsonObject1.optInt("random_max");
                            rewardInfo.random_min = jsonObject1.optInt("random_min");
                            rewardInfo.reward_flash_max = jsonObject1.optInt("reward_flash_max");
                            rewardInfo.reward_flash_add = rewardInfo.reward_flash;
                            rewardInfo.finised_time = jsonObject1.optString("finised_time");
                            // Responses to "end" requests pass true, so they never start a new
                            // tick.
                            startReward("end".equals(behavior));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int errorCode, String errorMessage) {
            }
        });
    }


    @Override
    public void putExtraInfo(boolean forPageBase, HashMap<String, String> params) {
        if (!forPageBase && params != null) {
            params.put("plugin_package_name", packageName);
            params.put("download_success", "" + packageDownloadSucess);
            params.put("install_success", "" + packageNameIsInstalled);
            params.put("installToSide", "" + installToSide);
            params.put("mProgress", "" + mProgress);
        }
    }

    @Override
    protected String getPageId() {
        return "p_navi_download_reward";
    }


    /**
     * Holds the activity weakly, so a pending launch callback does not keep a destroyed page
     * alive; success and failure both run startPlugin on the UI thread.
     */
    static class AppLaunchStateListener implements PluginLaunchManager.LaunchListener {
        WeakReference<ApkDownloadRewardActivity> target;

        public AppLaunchStateListener(ApkDownloadRewardActivity activity) {
            target = new WeakReference<ApkDownloadRewardActivity>(activity);
        }

        @Override
        public void onLaunchSucceed(final String pkgName) {
            final ApkDownloadRewardActivity downloadShowActivity;
            if (target == null || target.get() == null) {
                return;
            }
            downloadShowActivity = target.get();
            downloadShowActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadShowActivity.startPlugin();
                }
            });
        }

        @Override
        public void onLaunchFailed(final String pkgName) {
            // A failed launch also goes to startPlugin, which reports and closes when there is no
            // launch intent.
            final ApkDownloadRewardActivity downloadShowActivity;
            if (target == null || target.get() == null) {
                return;
            }
            downloadShowActivity = target.get();
            downloadShowActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadShowActivity.startPlugin();
                }
            });
        }
    }
}
