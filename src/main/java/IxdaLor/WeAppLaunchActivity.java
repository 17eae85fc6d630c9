package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.model.SuperApk;

import com.dralerio.weapp.engine.WeAppActivityManager;
import com.dralerio.weapp.engine.WeAppTracker;
import com.dralerio.weapp.engine.export.IExternalService;
import com.dralerio.weapp.engine.utils.ActivityUtil;
import com.dralerio.weapp.hull.WeAppMainActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeAppLaunchActivity extends WeAppMainActivity {

    public static final String TAG = "aph";

    /**
     * Volatile because network and download callbacks read it from other threads, and a later
     * onPackageChanged may replace it while they are pending.
     */
    private volatile String appId2 = null;

    /**
     * Set on each resume; onPause compares against it for the 30-second foreground report.
     */
    long resumeTime = 0;

    private long pageStartTime = 0;

    private String pageName = "p_minapp";

    private WeAppServiceClient serviceClient2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the package described by the launch intent right after the engine's own setup.
        onPackageChanged();
    }

    @Override
    public void onPackageChanged() {
        // The start_mode, start_from, session_id and session_pause extras of this intent are
        // copied into every get-info event as mode, start_from, extend_attr2 and extend_attr3.
        final Intent intent = getIntent();
        appId2 = intent.getStringExtra("appid");
        String packageUrl = intent.getStringExtra("key_pkg_url");
        String packageMd5 = intent.getStringExtra("key_pkg_md5");

        // Both URL and MD5 are needed to skip the lookup; if either is missing, the server request
        // is made.
        if (TextUtils.isEmpty(packageUrl) || TextUtils.isEmpty(packageMd5)) {
            // fetch package info
            Map<String, String> params = new HashMap<>();
            params.put("app_id", appId2);
            params.put("status", "0");  //0 请求，1 成功，-1 失败
            params.put("mode", intent.getStringExtra("start_mode"));
            params.put("start_from", intent.getStringExtra("start_from"));
            params.put("extend_attr2", intent.getStringExtra("session_id"));
            params.put("extend_attr3", intent.getStringExtra("session_pause"));
            // Tracked here as status 0, then as 1 or -1 with the request's duration in
            // milliseconds.
            EventTracker.onEvent("b_minapp_getinfo", params, false);
            final long requestTimestamp = System.currentTimeMillis();
            ApiClient.getInstance().api.fetchAppInfo(appId2).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject appData = json.getJSONObject("data");
                        final SuperApk serverApk = SuperApk.fromJson(appData);
                        {
                            long receiveTimestamp = System.currentTimeMillis();
                            Map<String, String> params = new HashMap<>();
                            params.put("app_id", appId2);
                            params.put("status", "1");  //0 请求，1 成功，-1 失败
                            params.put("duration", String.valueOf(receiveTimestamp - requestTimestamp));
                            params.put("mode", intent.getStringExtra("start_mode"));
                            params.put("start_from", intent.getStringExtra("start_from"));
                            params.put("extend_attr2", intent.getStringExtra("session_id"));
                            params.put("extend_attr3", intent.getStringExtra("session_pause"));
                            EventTracker.onEvent("b_minapp_getinfo", params, false);
                        }

                        // The reply is used only if its package name matches the current app id.
                        // Otherwise only a launch-end event is recorded, with flag 1 when
                        // state_flag is set and -1 when it is not.
                        if (TextUtils.equals(appId2, serverApk.getPackageName())) {
                            String icon = intent.getStringExtra("icon_url");
                            // The server's icon is used for the splash only when the intent
                            // carried none.
                            if (TextUtils.isEmpty(icon)) {
                                setSplashIcon(serverApk.getIconUrlOrDefault());
                            }

                            downloadPackage(appId2, serverApk.getApkUrl(), serverApk.getMd5(), intent);

                        } else {
                            boolean state_flag = intent.getBooleanExtra("state_flag", false);
                            int flag = state_flag ? 1 : -1;
                            WeAppTracker.onLaunchEndEvent(intent, flag, "get info appId not current");
                        }
                    } catch (Exception ex) {
                        // Any JSON error, including a missing data object, counts as a failed
                        // lookup: an event with status -1, a launch-end event, a toast, and the
                        // activity finishes.
                        ex.printStackTrace();

                        long receiveTimestamp = System.currentTimeMillis();
                        Map<String, String> params = new HashMap<>();
                        params.put("app_id", appId2);
                        params.put("status", "-1");  //0 请求，1 成功，-1 失败
                        params.put("duration", String.valueOf(receiveTimestamp - requestTimestamp));
                        params.put("mode", intent.getStringExtra("start_mode"));
                        params.put("start_from", intent.getStringExtra("start_from"));
                        params.put("extend_attr2", intent.getStringExtra("session_id"));
                        params.put("extend_attr3", intent.getStringExtra("session_pause"));
                        EventTracker.onEvent("b_minapp_getinfo", params, false);

                        WeAppTracker.onLaunchEndEvent(intent, -1, "get info result error");
                        ToastUtils.show(WeAppLaunchActivity.this, "解析应用信息结果出错，请稍后重试", Toast.LENGTH_SHORT);
                        ActivityUtil.finish(WeAppLaunchActivity.this);
                    }
                }

                @Override
                public void OnFailed(int code, String message) {
                    // A network failure takes the same path as a parse error, with a different
                    // launch-end message.
                    long receiveTimestamp = System.currentTimeMillis();
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", appId2);
                    params.put("status", "-1");  //0 请求，1 成功，-1 失败
                    params.put("duration", String.valueOf(receiveTimestamp - requestTimestamp));
                    params.put("mode", intent.getStringExtra("start_mode"));
                    params.put("start_from", intent.getStringExtra("start_from"));
                    params.put("extend_attr2", intent.getStringExtra("session_id"));
                    params.put("extend_attr3", intent.getStringExtra("session_pause"));
                    EventTracker.onEvent("b_minapp_getinfo", params, false);

                    WeAppTracker.onLaunchEndEvent(intent, -1, "get info fail");
                    ToastUtils.show(WeAppLaunchActivity.this, "获取应用信息失败，请检查网络后重试", Toast.LENGTH_SHORT);
                    ActivityUtil.finish(WeAppLaunchActivity.this);
                }
            });

        } else {
            downloadPackage(appId2, packageUrl, packageMd5, intent);
        }
    }

    /**
     * Callbacks arrive on DownloadManager's pool thread, which is why the failure path switches to
     * the UI thread before the toast and finish.
     */
    private void downloadPackage(final String appId, String url, String md5, final Intent intent) {
        DownloadManager.getInstance().startDownload(appId, url, md5, intent, new DownloadManager.DownloadCallback() {
            @Override
            public void onDownloadSucceed(String id, String apkPath, boolean isNew) {
                // A package for an app id that is no longer shown is not parsed; only the
                // launch-end event is recorded.
                if (TextUtils.equals(appId2, id)) {
                    startParseWeAppPackage(id, apkPath, intent);

                } else {
                    boolean state_flag = intent.getBooleanExtra("state_flag", false);
                    int flag = state_flag ? 1 : -1;
                    WeAppTracker.onLaunchEndEvent(intent, flag, "download appId not current");
                }
                // The fresh-install report depends only on isNew, so it also fires when the
                // package was for another app id.
                if (isNew) {
                    //应用冷启
                    AppMonitor.reportFreshInstallWeapp(appId);
                }
            }

            @Override
            public void onDownloadFailed(String appId, String message) {
                // message is the task's failure text, such as download fail or download arguments
                // error.
                WeAppTracker.onLaunchEndEvent(intent, -1, message);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(WeAppLaunchActivity.this, "应用资源下载失败，请检查网络后重试", Toast.LENGTH_SHORT);
                        ActivityUtil.finish(WeAppLaunchActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The client exists only after getServiceClient has been called.
        if (serviceClient2 != null) {
            serviceClient2.onRestart();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing first keeps repeated onStart calls from registering the listener twice.
        getWindow().getDecorView().removeOnAttachStateChangeListener(attachListener);
        getWindow().getDecorView().addOnAttachStateChangeListener(attachListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();

        Intent intent = getIntent();
        if (intent != null) {
            // A launch marked preCreate true is not counted as a daily foreground entry.
            String flag = intent.getStringExtra("preCreate");
            if (!TextUtils.equals("true", flag)) {
                AppMonitor.reportWeappEnterForegroundDaily(appId2);
            }
        }

        // The timer key, like the page event tags, is minapp$ plus the app id, such as minapp$abc.
        FloatWindowManager.getInstance().startTimer(
                this,
                "minapp$" + appId2,
                getComponentName().toString());

        PageShowRecorder.getInstance().setCurrentActivity(this);

        pageStartTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("plugin_package_name", "minapp$" + appId2);
        params.put("package_name", this.getPackageName());
        EventTracker.onPageResume(pageName, params);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses integer seconds, so the report needs at least 31 s: 30.9 s gives 30 and is skipped,
        // while 31.2 s gives 31 and is sent.
        if ((System.currentTimeMillis() - resumeTime) / 1000 > 30) {
            AppMonitor.reportWeappKeepForegroundDaily(appId2);
        }

        FloatWindowManager.getInstance().stopTimer(this);

        // Time since the last onResume, sent as the p_minapp page pause duration.
        long duration = System.currentTimeMillis() - pageStartTime;
        Map<String, String> params = new HashMap<>();
        params.put("duration", String.valueOf(duration));
        params.put("plugin_package_name", "minapp$" + appId2);
        params.put("package_name", this.getPackageName());
        EventTracker.onPagePause("p_minapp", params);
    }

    @Override
    public void onNavigationOpMoreClick() {
        // Only apps listed in the share_white_list extra get the engine's own more menu. Other
        // apps, and every app when the extra is absent, get the floating action window.
        String[] shareWhiteList = getIntent().getStringArrayExtra("share_white_list");
        if (shareWhiteList != null && Arrays.asList(shareWhiteList).contains(appId2)) {
            super.onNavigationOpMoreClick();
        } else {
            FloatWindowManager.getInstance().showActionWindow(getComponentName().toString(), true);
        }
    }

    @Override
    public void onNavigationOpCloseClick() {
        super.onNavigationOpCloseClick();
    }

    @Override
    public void onNavigationBackClick() {
        super.onNavigationBackClick();
    }

    @Override
    public void onEvent(String event) {
        super.onEvent(event);
    }

    @Override
    public void onError(String message, Throwable throwable) {
        super.onError(message, throwable);
    }

    @Override
    public FragmentPermissionHost getServiceClient() {
        // Created once, with the app id current at that time; later changes to appId2 do not
        // replace it.
        if (serviceClient2 == null) {
            serviceClient2 = new WeAppServiceClient(this, appId2);
        }
        return serviceClient2;
    }

    @Override
    public IExternalService getExternalService() {
        // Returns a new service object on every call.
        return new AdExternalService();
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // The extra is added only to intents aimed at the com.tencent.mm pay or entry stub,
            // and only when that package is present in the plugin package manager and isWxLoggedIn
            // returns false. Any exception during these checks is swallowed, and the intent then
            // starts unchanged.
            if (intent != null && intent.getComponent() != null
                    && ("com.tencent.mm.plugin.base.stub.WXPayEntryActivity".equals(intent.getComponent().getClassName())
                    || "com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(intent.getComponent().getClassName()))
                    &&
                    PluginManager2.getInstance().getPackageManager().getPackageInfo("com.tencent.mm", 0) != null
                    && !DeviceUtils.isWxLoggedIn()
            ) {
                intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
            }
        } catch (Exception e) {
        }
        super.startActivity(intent);
    }


    public static void launchMiniApp(
            Context context,
            String feedId,
            String appId, String path, String appName, String pView, String clickFrom
    ) {
        // Overload without extraInfo, so no video_type is tracked.
        launchMiniApp(context, feedId, appId, path, appName, pView, clickFrom, null);
    }

    public static void launchMiniApp(
            Context context,
            String feedId,
            String appId, String path, String appName, String pView, String clickFrom,
            String extraInfo
    ) {
        // The selected activity name and start mode feed both the click event and the URI. Without
        // a selection, mode is tracked as -1 and neither query parameter is added.
        Pair<String, Integer> startConfig = WeAppActivityManager.get().selectActivityForAppId(context, appId);

        Map<String, String> eventParams = StatParamsBuilder.buildStatParams(null, "p_minapp", null, null, pView);
        eventParams.put("plugin_package_name", "minapp$" + appId);
        eventParams.put("feed_id", feedId);
        eventParams.put("local_click_from", clickFrom);
        eventParams.put("mode", startConfig != null ? String.valueOf(startConfig.second) : "-1");
        if (!TextUtils.isEmpty(extraInfo)) {
            eventParams.put("video_type", extraInfo);
        }
        EventTracker.onEvent("u_click_launch_minapp", eventParams);

        // This method sets start_from to feed, and start_time is the click time in milliseconds.
        Uri.Builder builder = Uri.parse("appbox://weapp").buildUpon()
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("title", appName)
                .appendQueryParameter("pagepath", path)
                .appendQueryParameter("start_from", "feed")
                .appendQueryParameter("start_time", String.valueOf(System.currentTimeMillis()));

        if (startConfig != null) {
            builder.appendQueryParameter("activity_name", startConfig.first);
            builder.appendQueryParameter("start_mode", String.valueOf(startConfig.second));
        }

        // A preloaded package record adds key_pkg_url and key_pkg_md5, the same names
        // onPackageChanged reads to decide whether it can skip the info request.
        SuperApk apk = PreLoadManager.getInstance().fetchSuperApk(context, appId);

        if (apk != null) {
            builder
                    .appendQueryParameter("key_pkg_url", apk.getApkUrl())
                    .appendQueryParameter("key_pkg_md5", apk.getMd5())
                    .appendQueryParameter("icon_url", apk.getIconUrlOrDefault());
        }
        Intent intent = new Intent();
        // setPackage keeps resolution inside this app, and NEW_TASK allows starting from a context
        // that is not an activity.
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(builder.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One listener instance per activity, so onStart can remove and re-add the same object.
     */
    private AttachStateListener attachListener = new AttachStateListener();

    class AttachStateListener implements View.OnAttachStateChangeListener {

        private AttachStateListener() {
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Shows the floating window once the decor view is attached; on detach the window is
            // dismissed by component name.
            FloatWindowManager.getInstance().showWindow(
                    AppBoxApplication.getAppContext(),
                    WeAppLaunchActivity.this);

            PowerSavingMonitor.shouldReport(true);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            FloatWindowManager.getInstance().dismissWindow(WeAppLaunchActivity.this.getComponentName().toString());
        }
    }

}
