/*
 * Checks a server for a newer app build, offers it in a dialog and installs the downloaded APK.
 * checkUpdate parses the JSON reply and, in force or suggest mode, shows a two-button dialog whose
 * download button calls download. download checks the target path, starts a FileDownloader task
 * and records the directory and file name in fields shared with the listener. The listener's
 * completed callback joins those fields and launches the package installer on that file. One
 * lazily created instance is shared through getInstance.
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.json.JSONObject;

public class AppUpdater {

    private static AppUpdater instance = null;

    /**
     * Directory and file name of the most recent download call; completed joins them to find the
     * APK, so they reflect whichever call set them last.
     */
    private String savePath = "";
    private String fileName = "";

    /**
     * Only completed acts; the warn, progress, pending, paused and error callbacks do nothing.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void warn(BaseDownloadTask downloadRequest) {


        }

        //重写进度回调
        @Override
        protected void progress(BaseDownloadTask downloadRequest, int progress, int total) {
        }

        @Override
        protected void pending(BaseDownloadTask downloadRequest, int i, int i1) {

        }

        @Override
        protected void paused(BaseDownloadTask downloadRequest, int i, int i1) {

        }

        @Override
        protected void error(BaseDownloadTask downloadRequest, Throwable throwable) {

        }

        //重写下载完成回调
        @Override
        protected void completed(BaseDownloadTask downloadRequest) {
            File installFile = new File(savePath, fileName);
            // If the file is missing, nothing happens.
            if (installFile.exists()) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // The context is the application's, not an activity's, so the new-task flag is
                // required to start an activity from it.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // From Android N a file URI handed to another app is rejected, so the APK is
                // exposed through FileProvider, whose authority must match the provider the app
                // declares, and the installer is granted read access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(
                            AppBoxApplication.getRootContext(), "c.l.a.fileprovider", installFile);

                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(
                            apkUri, "application/vnd.android.package-archive");
                } else {
                    // Older versions accept a plain file URI; the type is looked up from the
                    // file's extension.
                    installIntent.setDataAndType(Uri.fromFile(installFile), getMimeType(installFile));
                }
                AppBoxApplication.getRootContext().startActivity(installIntent);

            }

        }
    };

    /**
     * Builds the shared instance on the first call; later calls return the same object.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }

        return instance;
    }

    public String getMimeType(File file) {
        String name = file.getName();
        // Takes the text after the last dot, lowercased, so Update.APK gives apk; with no dot
        // lastIndexOf returns -1 and the whole name is used. An unknown extension makes the lookup
        // return null.
        String suffix = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
    }

    /**
     * Request failures are ignored. The reply must be JSON with mode, desc, fileName and url; a
     * missing key or malformed JSON lands in the catch and no dialog appears.
     */
    public void checkUpdate(final Activity activity, String url) {
        ApiClient.getInstance().api.getUpdateInfo(url).enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int errCode, String errText) {

            }

            @Override
            public void OnSucceed(String resString) {
                try {
                    JSONObject jsonObject = new JSONObject(resString);
                    String mode = jsonObject.getString("mode");
                    final String desc = jsonObject.getString("desc");
                    final String apkFileName = jsonObject.getString("fileName");
                    // This url comes from the reply and shadows the method's url parameter; it is
                    // what download receives.
                    final String url = jsonObject.getString("url");

                    // Force mode: the left button finishes the activity, and touching outside the
                    // dialog does not close it. Modes other than force and suggest show nothing.
                    if (StringUtils.isEqual(mode, "force")) {
                        // The dialog appears only when DateFormatter.isAppForeground(activity)
                        // returns true.
                        if (DateFormatter.isAppForeground(activity)) {
                            String title = "发现新版本";
                            String leftBtnText = "退出";
                            String rightBtnText = "下载";
                            int icon = R.drawable.new_version;
                            Dialog dlg = DialogHelper.showLeftAndRightBtnDialog(activity, title, desc, leftBtnText, rightBtnText, icon, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    },
                                    new DialogHelper.DialogBtnClickListener() {
                                        @Override
                                        public void clickLeftBtn() {
                                            activity.finish();
                                        }

                                        @Override
                                        public void clickRightBtn() {
                                            download(url, apkFileName);
                                        }
                                    });

                            dlg.setCanceledOnTouchOutside(false);
                        }
                    } else if (StringUtils.isEqual(mode, "suggest")) {
                        // Suggest mode: the left button does nothing, so the user can skip the
                        // update.
                        if (DateFormatter.isAppForeground(activity)) {
                            String title = "发现新版本";
                            String leftBtnText = "取消";
                            String rightBtnText = "下载";
                            int icon = R.drawable.new_dow;

                            DialogHelper.showLeftAndRightBtnDialog(activity, title, desc, leftBtnText, rightBtnText, icon, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    },
                                    new DialogHelper.DialogBtnClickListener() {
                                        @Override
                                        public void clickLeftBtn() {

                                        }

                                        @Override
                                        public void clickRightBtn() {
                                            download(url, apkFileName);
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs three checks in order: the external cache dir exists, url is non-empty, and the target
     * stays inside the cache dir. Each failure shows a toast and returns before any download
     * starts. apkFileName comes from the server reply, which is why the containment check is
     * needed.
     */
    public void download(String url, String apkFileName) {
        File cacheDir = AppBoxApplication.getRootContext().getExternalCacheDir();
        if (cacheDir == null) {
            Toast.makeText(AppBoxApplication.getRootContext(), "存储不可用不能进行下载", Toast.LENGTH_SHORT).show();
            return;
        }
        String saveDir = cacheDir.getPath();
        if (StringUtils.isEmpty(url)) {
            Toast.makeText(AppBoxApplication.getRootContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
            return;
        }
        final File saveFile = new File(saveDir, apkFileName);
        if (!isInsideDir(new File(saveDir), saveFile)) {
            Toast.makeText(AppBoxApplication.getRootContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
            return;
        }

        BaseDownloadTask request = FileDownloader.getImpl()
                .create(url)
                .setPath(saveFile.getAbsolutePath(), false)
                .setCallbackProgressTimes(40)
                .setListener(downloadListener);

        request.start();

        // The fields are set after start, and any later call overwrites them, so completed
        // installs the name that was set last.
        savePath = saveDir;
        fileName = apkFileName;
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The appended
     * separator stops /data/cache from matching /data/cache2/x.apk. A name like ../x.apk resolves
     * outside the directory and returns false, as does an I/O error while resolving.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return fileName;
    }
}
