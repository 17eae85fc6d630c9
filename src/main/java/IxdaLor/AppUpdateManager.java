/*
 * Checks the server for a newer app build, shows an update dialog, downloads the package with
 * FileDownloader into the external cache directory, and launches a package installer when the
 * download completes. checkUpdate parses the server reply and, when the user taps download, calls
 * download. download validates the target path, starts the task with the shared downloadListener
 * and records downloadDir and fileName. The listener's completed callback reads those two fields
 * to find the file. installApk runs the same installer-selection steps for a file at any path: a
 * system installer first, otherwise any handler outside the host app.
 */
package IxdaLor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public class AppUpdateManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AppUpdateManager instance;
    /**
     * Directory and file name of the most recent download. download writes them after start(), and
     * downloadListener.completed reads them, so a later download replaces the values that an
     * earlier pending task will use.
     */
    private String downloadDir = "";
    private String fileName = "";

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }


    /**
     * Shared by every download task. Only completed acts; the other callbacks ignore their events,
     * so a failed or paused download shows the user nothing.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // The path is rebuilt from the fields set by download, not from the task, so it names
            // the last requested file.
            File apkfile = new File(downloadDir, fileName);
            if (apkfile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // 设置intent的data和Type属性。
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(AppBoxApplication.getHostContext(),
                            StoragePaths.AUTHORITY, apkfile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(apkfile), getMimeType(apkfile));
                }

                //兼容处理，用于DroidPlugin适配
                intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");

                // Lists the activities that can handle the install intent, using the plugin
                // manager's package manager, so that one of them can be pinned explicitly below.
                List<ResolveInfo> resInfos = PluginManager2.getInstance().getPackageManager().queryIntentActivities(intent, 0);
                try {
                    // ResolveInfo's "system" field is not public API, so it is read by reflection.
                    // If the field is missing or unreadable, the outer catch leaves the intent
                    // unpinned and the next step takes over.
                    Field field = ResolveInfo.class.getDeclaredField("system");
                    field.setAccessible(true);
                    for (ResolveInfo info : resInfos) {
                        boolean system; //是否是系统自带应用
                        try {
                            system = (Boolean) field.get(info);
                        } catch (IllegalAccessException e) {
                            system = false;
                            e.printStackTrace();
                        }
                        // The first resolver flagged as system wins. Setting both package and
                        // component skips any chooser.
                        if (system) {
                            intent.setPackage(info.activityInfo.packageName);
                            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            break;
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    // Runs only when no system handler was pinned. It picks the first handler that
                    // is not the host app itself, so the intent is not routed back into it.
                    if (intent.getPackage() == null) {
                        for (ResolveInfo info : resInfos) {
                            if (!info.activityInfo.packageName.equals(AppBoxApplication.getHostContext().getPackageName())) {
                                intent.setPackage(info.activityInfo.packageName);
                                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // If neither step pinned a component, the intent starts implicitly and the
                // platform picks the handler. The NEW_TASK flag set above lets startActivity work
                // when this context is not an Activity.
                AppBoxApplication.getHostContext().startActivity(intent);
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
        }
    };

    /**
     * Queries the version endpoint with the caller's versionCode and an app name, then shows a
     * forced or a suggested update dialog, depending on the reply.
     */
    public void checkUpdate(final Activity activity, String versionCode) {
        ApiService api = ApiClient.getInstance().api;
        // 按包名选择应用名
        String appName = "Lightningbox";
        // The first comparison is between two identical literals, so appName always stays
        // "Lightningbox" and the later branches do not run.
        if ("c.l.a".equals("c.l.a")) {
            appName = "Lightningbox";
        } else if ("c.l.b".equals("c.l.a")) {
            appName = "sdhz_lite";
        } else if ("c.l.d".equals("c.l.a")) {
            appName = "happyBox";
        }
        api.checkVersion(versionCode, appName).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    // The reply must contain mode, desc, fileName and url. getString throws on any
                    // missing key, and the catch below then prints a stack trace and shows no
                    // dialog.
                    JSONObject object = new JSONObject(response);
                    String mode = object.getString("mode");
                    String desc = object.getString("desc");
                    final String fileName = object.getString("fileName");
                    final String url = object.getString("url");
                    // For "force", the left button finishes the activity and touching outside does
                    // not cancel, so the user can only quit or download.
                    if (StringUtils.isEqual(mode, "force")) {//强制更新
                        // The dialog appears only if the activity is still in the foreground when
                        // the reply arrives.
                        if(CommonUtils.isAppInForeground(activity)){
                            DialogHelper.showLeftAndRightBtnDialog(activity, "发现新版本", desc, "退出", "下载", R.drawable.new_version, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                }
                            }, new DialogHelper.DialogBtnClickListener() {
                                @Override
                                public void clickLeftBtn() {
                                    activity.finish();
                                }

                                @Override
                                public void clickRightBtn() {
                                    download(url, fileName);
                                }
                            }).setCanceledOnTouchOutside(false);
                        }
                    } else if (StringUtils.isEqual(mode, "suggest")) {//建议更新
                        // For "suggest", the left button just closes the dialog. Any other mode
                        // value shows nothing.
                        if(CommonUtils.isAppInForeground(activity)){
                            DialogHelper.showLeftAndRightBtnDialog(activity, "发现新版本", desc, "取消", "下载", R.drawable.new_dow, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            }, new DialogHelper.DialogBtnClickListener() {
                                @Override
                                public void clickLeftBtn() {
                                }

                                @Override
                                public void clickRightBtn() {
                                    download(url, fileName);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network or server failures are ignored; no dialog or message appears.
            @Override
            public void OnFailed(int responseCode, String errorMsg) {

            }
        });
    }

    // 下载新版本的apk
    public void download(String finalResultUrl, String finalResultFileName) {
        // Downloads go to the app's external cache directory. A null result means external storage
        // is unavailable, so the user gets a toast and nothing starts.
        File cacheDir = AppBoxApplication.getHostContext().getExternalCacheDir();
        if (cacheDir == null) {
            ToastUtils.show(AppBoxApplication.getHostContext(), "存储不可用不能进行下载", Toast.LENGTH_SHORT);
            return;
        }
        String destDirPath = cacheDir.getPath();
        if (StringUtils.isBlank(finalResultUrl)) {
            ToastUtils.show(AppBoxApplication.getHostContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT);
            return;
        }
        File file = new File(destDirPath, finalResultFileName);
        // Rejects a blank name or a name that resolves outside the cache directory. For example,
        // "../x.apk" resolves to the cache's parent directory, so isInsideDir fails.
        if (StringUtils.isBlank(finalResultFileName) || !isInsideDir(new File(destDirPath), file)) {
            ToastUtils.show(AppBoxApplication.getHostContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT);
            return;
        }

        // The false passed to setPath marks the path as a file, not a directory. Progress
        // callbacks are capped at 40, though the listener ignores them.
        FileDownloader.getImpl()
                .create(finalResultUrl)
                .setPath(file.getAbsolutePath(), false)
                .setCallbackProgressTimes(40)
                .setListener(downloadListener)
                .start();
        // Stored after start(); completed later reads them to find the downloaded file.
        downloadDir = destDirPath;
        fileName = finalResultFileName;
    }

    /**
     * Compares canonical paths so that ".." segments and symlinks are resolved first. The trailing
     * separator stops a sibling such as /cache2/a.apk from matching the base /cache/. The
     * directory itself also fails, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 安装指定路径的apk
     */
    public static void installApk(Context mContext, String path) {
        File apkfile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 设置intent的data和Type属性。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Both branches use the package-archive MIME type, unlike completed, which derives the
        // type from the extension before N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(AppBoxApplication.getHostContext(),
                    StoragePaths.AUTHORITY, apkfile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }

        //兼容处理，用于DroidPlugin适配
        intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");

        // Handler choice matches completed: a system installer first, then any handler outside the
        // host package, otherwise an implicit launch.
        List<ResolveInfo> resInfos = PluginManager2.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        try {
            Field field = ResolveInfo.class.getDeclaredField("system");
            field.setAccessible(true);
            for (ResolveInfo info : resInfos) {
                boolean system; //是否是系统自带应用
                try {
                    system = (Boolean) field.get(info);
                } catch (IllegalAccessException e) {
                    system = false;
                    e.printStackTrace();
                }
                if (system) {
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    break;
                }
            }
        } catch (Exception e) {
        }

        try {
            if (intent.getPackage() == null) {
                for (ResolveInfo info : resInfos) {
                    if (!info.activityInfo.packageName.equals(AppBoxApplication.getHostContext().getPackageName())) {
                        intent.setPackage(info.activityInfo.packageName);
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Uses the caller's context, not the host context. NEW_TASK lets this work when the
        // context is not an Activity.
        mContext.startActivity(intent);
    }

    /**
     * 获取mime类型
     */
    public String getMimeType(File f) {
        // Takes the text after the last dot, lowercased, as the extension; "Update.APK" gives
        // "apk". With no dot, lastIndexOf returns -1, so the whole name is used. The result is
        // null when the map has no type for that extension.
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String name = f.getName();
        String end = name.substring(name.lastIndexOf(".") + 1,
                name.length()).toLowerCase();
        return myMime.getMimeTypeFromExtension(end);
    }

    /**
     * Return the values recorded by the last download call. Both are empty strings before any
     * download.
     */
    public String getDownloadDir() {
        return downloadDir;
    }

    public String getFileName() {
        return fileName;
    }
}
