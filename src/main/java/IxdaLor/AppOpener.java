/*
 * Opens or downloads the app behind an `a_2` task. On API 23+ it first makes sure write and then
 * read external-storage permission are granted; if either is missing it requests it and returns,
 * so the caller must call again after the user answers. It then starts the service named by
 * `ConfigKeys.getFirstEncodedValue()` unless that service is already among the running ones, and
 * sets `ServiceState.running`. Next it opens the app by deep link or package if it is installed
 * and `g()` is 0. Otherwise it reports a click and either opens a browser URL or starts a download
 * through `DownloadObserver`.
 */
package IxdaLor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mdad.sdk.mduisdk.common.a.a_2;

import java.io.File;
import java.util.List;

public final class AppOpener {

    /**
     * Stored context used for permission checks, `TaskReportData` and `DownloadObserver`, while
     * the passed Activity is used for UI, permission requests and starting components.
     */
    private Context context;
    private SparseArray<String> pendingNames;

    /**
     * 最大服务检测数量
     */
    private static int maxServices = 30;

    /**
     * Only one permission request is made per call, and it uses request code 1; nothing after the
     * request runs until the method is called again.
     */
    public void handleAppAction(Activity activity, final a_2 mdad_task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[];
            // Write permission is checked before read, so a device missing both gets the write
            // request first and the read request on a later call.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return;
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return;
            }
        }
        String className = ConfigKeys.getFirstEncodedValue();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first `maxServices` (30) entries are scanned; if the wanted service is not
        // among them, `startService` is called again for it.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(maxServices);
        boolean isRunning = false;
        if (services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).service.getClassName().equals(className)) {
                    isRunning = true;
                    break;
                }
            }
        }
        if (!isRunning) {
            try {
                // The class is loaded by the same encoded name that was compared above. If it is
                // not found, the trace is printed and the method carries on to the app handling.
                Class<?> clazz = this.getClass().getClassLoader().loadClass(ConfigKeys.getFirstEncodedValue());
                Intent intent;
                intent = new Intent(activity, clazz);
                activity.startService(intent);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // This flag is set whether or not the service was found or started.
        ServiceState.running = true;
        if (AppUtil.isPackageInstalled(activity, mdad_task.y()) && mdad_task.g() == 0) {
            //可以打开
            if ("DEEPLINK".equals(mdad_task.q())) {
                try {
                    //uri跳转
                    Intent intent = Intent.parseUri(mdad_task.v(), Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtil2.e("hyw", "DEEPLINK startActivity Exception:" + e.getMessage());
                    e.printStackTrace();
                }

            } else {
                AppUtil.openApp(activity, mdad_task.y());
            }

            LogUtil2.v("mdsdk", "package: " + mdad_task.y());
        } else {
            LogUtil2.v("mdsdk", "上报单包信息，状态为尝试下载，app名为" + mdad_task.r());
            // When `a()` is "1", the URL opens in a browser and the click is reported, then the
            // method returns before any download setup.
            if ("1".equals(mdad_task.a())) {
                //通过浏览器打开链接
                AppUtil.openUrl(activity, mdad_task.v());
                //上报任务点击
                TaskReporter.report(new TaskReportData(context, mdad_task.p(), ConfigKeys.indexTwo, mdad_task.B(), mdad_task.y(), TextUtils.isEmpty(mdad_task.o()) ? 0 : 1));
                return;
            }
            // The result of `mkdirs` is not checked; the download is started either way.
            File downloadFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadFilePath.exists() || !downloadFilePath.isDirectory()) {
                downloadFilePath.mkdirs();
            }
            ToastUtil.show(activity, "开始下载" + mdad_task.r() + "，请稍候");
            //上报任务点击
            TaskReporter.report(new TaskReportData(context, mdad_task.p(), ConfigKeys.indexTwo, mdad_task.B(), mdad_task.y(), TextUtils.isEmpty(mdad_task.o()) ? 0 : 1));
            // The download is handed to the `DownloadObserver` singleton built from the stored
            // context, with `v()`, `r()` and `y()` as given.
            DownloadObserver.getInstance(context).start(mdad_task.v(), mdad_task.r(), mdad_task.y());
        }
    }

    /**
     * `pendingNames` starts empty here.
     */
    public AppOpener(Context context) {
        this.context = context;
        pendingNames = new SparseArray<>();
    }
}
