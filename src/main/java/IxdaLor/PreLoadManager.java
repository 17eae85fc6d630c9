package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import c.l.a.model.SuperApk;

import com.dralerio.weapp.engine.WeAppActivityManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PreLoadManager {
    private static final String TAG = "apl";

    /**
     * Bound to the main looper, so every launch runnable runs on the UI thread, where the launched
     * check-and-set happens.
     */
    private Handler handler;
    /**
     * Set by preLoad and cleared by stop. A download that finishes after stop sees false and posts
     * nothing.
     */
    private volatile boolean active;
    /**
     * Keeps the launch to one per preload cycle. Only stop resets it, so a later preLoad without a
     * stop in between will not launch again.
     */
    private volatile boolean launched;

    private PreLoadManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    private static final PreLoadManager INSTANCE = new PreLoadManager();

    public static PreLoadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A fresh cache hit launches straight away and skips the network. A stale entry, a missing
     * entry or fromCache=false leaves outTime true and triggers a fetch. A stale entry is not
     * launched while the fetch runs.
     */
    public void preLoad(final Context context, final String appid, boolean fromCache) {
        active = true;
        boolean outTime = true;
        if (fromCache) {
            Pair<SuperApk, Boolean> superApkPair = MiniAppInfoCache.loadMiniAppInfo(appid);
            if (superApkPair != null && superApkPair.first != null) {
                if (!superApkPair.second) {
                    outTime = false;
                    preLaunch(context, superApkPair.first);
                }
            }
        }

        if (outTime) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", appid);
            params.put("status", "0");
            EventTracker.onEvent("b_minapp_getinfo", params, false);

            final long startTime = System.currentTimeMillis();
            // The callback logs status 1 with the elapsed time on a parsed response and status -1
            // on a parse error or a request failure. The info is cached and launched only when id,
            // URL and md5 are all non-empty, matching what MiniAppInfoCache.saveMiniAppInfo
            // requires.
            ApiClient.getInstance().api.fetchAppInfo(appid).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String response) {
                    try {
                        final SuperApk apk = SuperApk.fromJson(new JSONObject(response).getJSONObject("data"));
                        String app_id = apk.getPackageName();
                        String download_url = apk.getApkUrl();
                        String download_md5 = apk.getMd5();

                        long endTime = System.currentTimeMillis();
                        Map<String, String> params = new HashMap<>();
                        params.put("app_id", app_id);
                        params.put("status", "1");
                        params.put("duration", String.valueOf(endTime - startTime));
                        EventTracker.onEvent("b_minapp_getinfo", params, false);

                        if (!TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(download_url) && !TextUtils.isEmpty(download_md5)) {
                            MiniAppInfoCache.saveMiniAppInfo(apk);
                            preLaunch(context, apk);
                        }
                    } catch (Exception e) {
                        long endTime = System.currentTimeMillis();
                        Map<String, String> params = new HashMap<>();
                        params.put("app_id", appid);
                        params.put("status", "-1");
                        params.put("duration", String.valueOf(endTime - startTime));
                        EventTracker.onEvent("b_minapp_getinfo", params, false);
                    }
                }

                @Override
                public void OnFailed(int error, String msg) {
                    long endTime = System.currentTimeMillis();
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", appid);
                    params.put("status", "-1");
                    params.put("duration", String.valueOf(endTime - startTime));
                    EventTracker.onEvent("b_minapp_getinfo", params, false);
                }
            });
        }
    }

    /**
     * Returns the cached SuperApk even when it is stale, and returns null only when nothing is
     * cached. When the entry is missing or stale it also starts a network preLoad, which on
     * success rewrites the cache and tries to launch.
     */
    public SuperApk fetchSuperApk(Context context, String appId) {
        Pair<SuperApk, Boolean> superApkPair = MiniAppInfoCache.loadMiniAppInfo(appId);
        if (superApkPair == null || superApkPair.first == null || superApkPair.second) {
            preLoad(context, appId, false);
        }
        return superApkPair != null ? superApkPair.first : null;
    }

    /**
     * removeCallbacksAndMessages(null) clears every runnable still queued on the handler, so a
     * launch posted just before stop never runs.
     */
    public void stop() {
        active = false;
        launched = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Download failures are ignored. A success continues only while active and only when the
     * reported id equals the fixed string compared below, and any other id downloads without
     * launching.
     */
    private void preLaunch(final Context context, final SuperApk apk) {
        DownloadManager.getInstance().startDownload(apk.getPackageName(), apk.getApkUrl(), apk.getMd5(), null, new DownloadManager.DownloadCallback() {
            @Override
            public void onDownloadSucceed(String appId, String localPath, boolean isOld) {
                if (active && "YOUR_WEAPP_APP_ID".equals(appId)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!launched && apk != null) {
                                launched = true;
                                String appId = apk.getPackageName();
                                // Can return null, in which case the URI carries no activity_name
                                // and the receiver chooses the activity.
                                Pair<String, Integer> activityNameAndModel = WeAppActivityManager.get().selectActivityForAppId(context, appId);

                                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_minapp", null, null, null);
                                params.put("plugin_package_name", "minapp$" + appId);
                                params.put("local_click_from", "feed,feed_pre_load");
                                params.put("mode", "2");
                                EventTracker.onEvent("u_click_launch_minapp", params);

                                // The query parameters pass the package URL and md5 together with
                                // preCreate=true and start_from=pre_load. Opening the app should
                                // therefore not need another fetch, and the launch is marked as a
                                // preload.
                                Uri.Builder builder = Uri.parse("appbox://weapp").buildUpon();
                                builder.appendQueryParameter("appid", apk.getPackageName())
                                        .appendQueryParameter("title", apk.getAppName())
                                        .appendQueryParameter("icon_url", apk.getIconUrlOrDefault())
                                        .appendQueryParameter("key_pkg_url", apk.getApkUrl())
                                        .appendQueryParameter("key_pkg_md5", apk.getMd5())
                                        .appendQueryParameter("preCreate", "true")
                                        .appendQueryParameter("start_from", "pre_load")
                                        .appendQueryParameter("start_mode", "2")
                                        .appendQueryParameter("start_time", String.valueOf(System.currentTimeMillis())
                                        );
                                if (activityNameAndModel != null) {
                                    builder.appendQueryParameter("activity_name", activityNameAndModel.first);
                                }

                                Uri uri = builder.build();

                                // setPackage limits resolution to this app's own activities.
                                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may
                                // not be an Activity, and starting an activity from a non-activity
                                // context requires it.
                                Intent intent = new Intent();
                                intent.setPackage(context.getPackageName());
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadFailed(String appId, String localPath) {
            }
        });
    }
}
