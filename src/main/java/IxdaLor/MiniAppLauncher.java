/*
 * Turns an intent whose URI host is "weapp" into an explicit start of the activity that hosts the
 * mini app. It checks the URI and fills in the target activity, start mode and start time when the
 * query omits them. It then copies every query parameter into a new intent as a string extra and
 * adds a fresh session id and the share white list. A malformed URI throws, while missing app
 * information shows a toast and returns without launching. Each failure is reported to
 * WeAppTracker first.
 */
package IxdaLor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.dralerio.weapp.engine.WeApp;
import com.dralerio.weapp.engine.WeAppActivityManager;
import com.dralerio.weapp.engine.WeAppTracker;

import java.util.UUID;

public class MiniAppLauncher {
    /**
     * Serves as the context for toasts and the component name, and starts the new activity.
     */
    private final Activity activity;

    public MiniAppLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * synchronized makes concurrent launches through the same launcher run one at a time.
     */
    public synchronized void launch(Intent target) {

        Uri uri = target.getData();
        if (uri == null) {
            WeAppTracker.onExceptionEvent("intent.getData() is null");
            throw new RuntimeException("launch miniApp failed, intent.getData() is null");
        }
        if (!"weapp".equals(uri.getHost())) {
            WeAppTracker.onExceptionEvent("intent uri unsupported");
            throw new RuntimeException(
                String.format("launch miniApp failed, uri[%s] unsupported", uri.toString()));
        }

        Intent data = new Intent();
        // Absent parameters come back null, and TextUtils.isEmpty treats null and "" alike.
        String appId = uri.getQueryParameter("appid");
        String activityName = uri.getQueryParameter("activity_name");
        String startMode = uri.getQueryParameter("start_mode");
        String startTime = uri.getQueryParameter("start_time");
        if (TextUtils.isEmpty(appId)) {
            WeAppTracker.onExceptionEvent("appId is empty");
            Toast.makeText(this.activity, "未知的应用Id，无法启动，请退出重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(activityName)) {
            // With no activity named, the activity manager chooses one for the app id and returns
            // it paired with a start mode.
            Pair<String, ?> activityNameAndStartMode =
                WeAppActivityManager.get().selectActivityForAppId(this.activity, appId);
            if (activityNameAndStartMode == null) {
                WeAppTracker.onExceptionEvent("collect process info fail");
                Toast.makeText(this.activity, "搜集应用注册信息失败，无法启动，请退出重试！", Toast.LENGTH_SHORT).show();
                return;
            }
            activityName = activityNameAndStartMode.first;
            if (TextUtils.isEmpty(activityName)) {
                WeAppTracker.onExceptionEvent("select activity fail");
                Toast.makeText(this.activity, "无法启动应用进程，请退出重试！", Toast.LENGTH_SHORT).show();
                return;
            }
            // A start_mode already in the URI takes precedence over the selected one. The chosen
            // value is appended to the URI so the copy loop below picks it up.
            if (TextUtils.isEmpty(startMode)) {
                startMode = String.valueOf(activityNameAndStartMode.second);
                uri = uri.buildUpon().appendQueryParameter("start_mode", startMode).build();
            }
        }

        // For example, a URI without start_time gets the current epoch milliseconds, such as
        // "1700000000000", as a string.
        if (TextUtils.isEmpty(startTime)) { //auto set start time
            startTime = String.valueOf(System.currentTimeMillis());
            uri = uri.buildUpon().appendQueryParameter("start_time", startTime).build();
        }

        // activityName is a class name resolved within the launching activity's package.
        data.setComponent(new ComponentName(this.activity, activityName));
        for (String key : uri.getQueryParameterNames()) {
            // Every value is copied as a String, so numeric fields such as start_time reach the
            // target as text.
            data.putExtra(key, uri.getQueryParameter(key));
        }
        data.putExtra("session_id",
            UUID.randomUUID().toString().trim().replaceAll("-", ""));
        data.putExtra("share_white_list",
            WeApp.getShareWhiteList());

        // NEW_TASK starts the mini app in its own task rather than on the launcher's back stack.
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(data);
    }
}
