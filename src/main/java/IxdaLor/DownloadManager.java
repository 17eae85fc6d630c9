/*
 * Two download paths share this singleton. Mini-app packages go through startDownload, which keeps
 * one task per appId and runs it on a two-thread pool. That task verifies the file's MD5 and moves
 * it from a temporary name to appId.wxapkg before calling back from the pool thread. APK and plain
 * files go through FileDownloader, with the task entry as the tag; apkListener turns those events
 * into percentages for every registered DownloadListener and installs finished APKs. The one
 * download started by downloadApk is tracked as current, and the cancelled, finished and
 * installing flags plus installCallback describe only that one.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final String TAG = "api";

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * Tasks in flight, keyed by appId; an entry lives from startDownload until its success or
     * failure callback.
     */
    private Map<String, DownloadTask> downloadTasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());

    /**
     * At most two packages download at once; further tasks wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so the check and the insertion for one appId cannot interleave with another
     * call.
     */
    public synchronized void startDownload(String appId, String url, String md5, Intent intent, DownloadCallback callback) {
        // A second request for an appId already in flight is dropped, and its callback is never
        // called.
        if (!downloadTasks.containsKey(appId)) {
            DownloadTask task = new DownloadTask(appId, url, md5, intent);
            // Wraps the caller's callback so the map entry is cleared on either outcome; a null
            // caller callback is allowed.
            task.setCallback(new DownloadCallback() {
                @Override
                public void onDownloadSucceed(String appId, String path, boolean isNew) {
                    // Removed before forwarding, so the caller can start the same appId again from
                    // inside its callback.
                    downloadTasks.remove(appId);
                    if (callback != null) {
                        callback.onDownloadSucceed(appId, path, isNew);
                    }
                }

                @Override
                public void onDownloadFailed(String appId, String message) {
                    downloadTasks.remove(appId);
                    if (callback != null) {
                        callback.onDownloadFailed(appId, message);
                    }
                }
            });
            downloadTasks.put(appId, task);
            executor.execute(task);
        }
    }


    static class DownloadTask implements Runnable {
        private String appId;

        private String downloadUrl;

        private String md5;

        private DownloadCallback callback;

        private Intent launchIntent;

        DownloadTask(String appId, String downloadUrl, String md5, Intent intent) {
            this.appId = appId;
            this.downloadUrl = downloadUrl;
            this.md5 = md5;
            this.launchIntent = intent;
        }

        public void setCallback(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A missing appId, URL or expected MD5 fails the task before any file access.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(md5)) {
                notifyFailure(appId, "download arguments error");
                return;
            }
            // Packages live under StoragePaths.weAppDir as appId.wxapkg; an existing one is reused
            // only if its MD5 equals the expected value, and it is then reported with isNew false.
            File target = new File(StoragePaths.weAppDir, appId + ".wxapkg");

            if (target.exists()) {
                String md5Value = CommonUtils.getFileMd5(target);

                if (TextUtils.equals(this.md5, md5Value)) {
                    // cached package is intact, skip download
                    notifySuccess(appId, target.getAbsolutePath(), false);
                } else {
                    // A mismatching cached file is left in place here, and downloadTo replaces it
                    // once the new copy checks out. The nanoTime suffix gives each attempt its own
                    // temp file.
                    downloadTo(new File(StoragePaths.weAppDir, appId + ".wxapkg_temp" + System.nanoTime()));
                }
            } else {
                downloadTo(new File(StoragePaths.weAppDir, appId + ".wxapkg_temp" + System.nanoTime()));
            }
        }

        private void downloadTo(File target) {
            File dir = target.getParentFile();
            // Creates the package directory if it is absent, so the output stream can open.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            Map<String, String> params = new HashMap<>();
            params.put("app_id", appId);
            params.put("status", "0");  //0 请求，1 成功，-1 失败
            if (launchIntent != null) {
                params.put("mode", launchIntent.getStringExtra("start_mode"));
                params.put("start_from", launchIntent.getStringExtra("start_from"));
                params.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                params.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
            }

            // Reported under one event name in three ways: status 0 before fetching, then 1 or -1
            // with the duration in milliseconds measured from this point.
            EventTracker.onEvent("b_minapp_download", params);
            final long startDownloadTimestamp = System.currentTimeMillis();

            if (fetchUrl(this.downloadUrl, target)) {
                final long downloadSucceedTimestamp = System.currentTimeMillis();

                params = new HashMap<>();
                params.put("app_id", appId);
                params.put("status", "1");  //0 请求，1 成功，-1 失败
                long downloadConsumeTime = (downloadSucceedTimestamp - startDownloadTimestamp);
                params.put("duration", String.valueOf(downloadConsumeTime));
                if (launchIntent != null) {
                    params.put("mode", launchIntent.getStringExtra("start_mode"));
                    params.put("start_from", launchIntent.getStringExtra("start_from"));
                    params.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                    params.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
                }
                EventTracker.onEvent("b_minapp_download", params);

                // isNew tells the caller whether any package existed under the final name before
                // this download.
                boolean isNew = true;

                // move the temp file to its final name
                int index = target.getAbsolutePath().lastIndexOf("_temp");
                // Strips the name from the last occurrence of the suffix onward:
                // "/d/abc.wxapkg_temp12345" gives "/d/abc.wxapkg".
                if (index > 0) {
                    String dest = target.getAbsolutePath().substring(0, index);
                    File file = new File(dest);

                    // With no file at the final name the package is fresh, so isNew stays true.
                    if (!file.exists()) {
                        target.renameTo(file);
                    } else {
                        // A file already at the final name, such as a cached copy that failed the
                        // MD5 check, makes this an update. Identical contents keep that file and
                        // discard the temp file; otherwise the old file is replaced.
                        isNew = false;
                        String md5OfDest = CommonUtils.getFileMd5(file);
                        String md5OfCurr = CommonUtils.getFileMd5(target);

                        if (TextUtils.equals(md5OfDest, md5OfCurr)) {
                            target.delete();
                        } else {
                            file.delete();
                            target.renameTo(file);
                        }
                    }
                    target = file;
                }
                // Reports the final path, or the temp path when no suffix was found.
                notifySuccess(appId, target.getAbsolutePath(), isNew);
            } else {
                long downloadFailedTimestamp = System.currentTimeMillis();

                params = new HashMap<>();
                params.put("app_id", appId);
                params.put("status", "-1");  //0 请求，1 成功，-1 失败
                params.put("duration", String.valueOf(downloadFailedTimestamp - startDownloadTimestamp));
                if (launchIntent != null) {
                    params.put("mode", launchIntent.getStringExtra("start_mode"));
                    params.put("start_from", launchIntent.getStringExtra("start_from"));
                    params.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                    params.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
                }
                EventTracker.onEvent("b_minapp_download", params);

                notifyFailure(appId, "download fail");
            }
        }

        /**
         * Deletes any old target, then streams the URL body into it in 4 KB chunks with a 5 s
         * connect and a 20 s read timeout. It returns true only when the written file's MD5 equals
         * md5. A mismatch or any exception deletes the partial file and returns false.
         */
        private boolean fetchUrl(String url, File target) {
            FileOutputStream os = null;
            InputStream in = null;
            try {
                if (target.exists()) {
                    target.delete();
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(20000);
                conn.connect();
                os = new FileOutputStream(target);
                in = conn.getInputStream();
                byte[] buff = new byte[4096];
                int len;
                while ((len = in.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                os.flush();
                os.close();
                in.close();
                // The streams are closed first so the hash covers the complete file.
                if (!TextUtils.equals(this.md5, CommonUtils.getFileMd5(target))) {
                    target.delete();
                    return false;
                }
                return true;
            } catch (Exception ex) {
                LogUtil.logException(null, ex);
                if (target != null && target.exists()) {
                    target.delete();
                }
            } finally {
                // Covers the exception path, where the streams were not yet closed; errors while
                // closing are ignored.
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        }

        private void notifySuccess(String appId, String path, boolean isNew) {
            if (callback != null) {
                callback.onDownloadSucceed(appId, path, isNew);
            }
        }

        private void notifyFailure(String appId, String message) {
            if (callback != null) {
                callback.onDownloadFailed(appId, message);
            }
        }
    }

    /**
     * Results of startDownload; both methods are invoked on the pool thread that ran the task.
     */
    public interface DownloadCallback {
        void onDownloadSucceed(String appId, String path, boolean isNew);

        void onDownloadFailed(String appId, String message);
    }

    /**
     * 下载管理里安装包下载与安装的进度
     */
    public interface DownloadListener {
        void onStartDownload(String packageName, String appName);

        void onDownloadPaused(String packageName, String appName);

        void onProgressChanged(String packageName, int progress, String appName);

        void onCompleted(String packageName, String appName);

        void onInstallSucceed(String packageName, String appName);

        void onInstallFailed(String packageName, String appName);

        void downloadError(String packageName, String appName);

        void onClearState(String packageName);
    }

    /**
     * Reports for the current downloadApk task: onDownloaded when the file completes, then the
     * install result for installs inside the box.
     */
    public interface InstallCallback {
        void onDownloaded(String packageName, String path);

        void onInstalled(String packageName);

        void onInstallFailed(String path, int reason);
    }

    /**
     * Copy-on-write, so callbacks can add or remove listeners while an event is being dispatched.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The latest task started by downloadApk; the flags below describe it, and downloadApk resets
     * them.
     */
    private IxdaLor.DownloadTask currentTask;
    private String currentPackage;
    private InstallCallback installCallback;
    private boolean installToOutside;
    private boolean cancelled;
    private boolean finished;
    private boolean installing;

    /**
     * Adding the same listener twice has no effect.
     */
    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Files sit in the host app's private files/apk directory, which is created on first use.
     */
    private static File apkDir() {
        File dir = new File(AppBoxApplication.getHostContext().getFilesDir(), "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 下载安装包，下完后安装到盒子里（installToOutside 为 true 时交给系统安装）
     */
    public void downloadApk(String packageName, String apkName, String url, String fileName, boolean isCpdDownload,
                            boolean installToOutside, int rewardProgress, InstallCallback callback) {
        // Replaces the previous current task and its callback; only the new task receives
        // onDownloaded and install callbacks.
        File file = new File(apkDir(), fileName);
        IxdaLor.DownloadTask task = TasksManager.SingletonHolder.getInstance().addTask(packageName, apkName, "", url,
                file.getAbsolutePath(), IxdaLor.DownloadTask.TYPE_APK);
        currentTask = task;
        currentPackage = packageName;
        installCallback = callback;
        this.installToOutside = installToOutside;
        cancelled = false;
        finished = false;
        installing = false;
        startDownloadTask(task);
    }

    public void downloadFile(Context context, String packageName, String appName, String url, String fileName, boolean installToOutside) {
        // Delegates to downloadApk with no install callback and no CPD or reward settings.
        downloadApk(packageName, appName, url, fileName, false, installToOutside, 0, null);
    }

    /**
     * 下载普通文件，进度交给调用方的监听
     */
    public void downloadFile(String packageName, String appName, String url, String fileName, boolean replace, FileDownloadListener listener) {
        // With replace set, an existing file of that name is deleted first so it is fetched anew.
        // Progress goes only to the caller's listener, so nothing here installs the result or
        // notifies DownloadListeners.
        File file = new File(apkDir(), fileName);
        if (replace && file.exists()) {
            file.delete();
        }
        IxdaLor.DownloadTask task = TasksManager.SingletonHolder.getInstance().addTask(packageName, appName, "", url,
                file.getAbsolutePath(), IxdaLor.DownloadTask.TYPE_FILE);
        FileDownloader.getImpl().create(url).setPath(task.getFilePath()).setTag(task).setListener(listener).start();
    }

    public void startDownloadTask(IxdaLor.DownloadTask task) {
        // The entry becomes the FileDownloader tag so apkListener can map events back to a package
        // and app name; progress callbacks are limited to 100.
        FileDownloader.getImpl().create(task.getUrl())
                .setPath(task.getFilePath())
                .setTag(task)
                .setCallbackProgressTimes(100)
                .setListener(apkListener)
                .start();
        for (DownloadListener listener : listeners) {
            listener.onStartDownload(task.getPackageName(), task.getAppName());
        }
    }

    private final FileDownloadListener apkListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            IxdaLor.DownloadTask entry = (IxdaLor.DownloadTask) task.getTag();
            // Uses a long product to avoid int overflow on large files: 512 of 2048 bytes gives
            // 25, and an unknown total gives 0.
            int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
            for (DownloadListener listener : listeners) {
                listener.onProgressChanged(entry.getPackageName(), progress, entry.getAppName());
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            IxdaLor.DownloadTask entry = (IxdaLor.DownloadTask) task.getTag();
            // Identity, not equality, decides whether this is the current task. Other tasks still
            // notify listeners, and APK ones still install, but without a callback and never
            // through the system installer.
            boolean current = entry == currentTask;
            if (current) {
                finished = true;
            }
            for (DownloadListener listener : listeners) {
                listener.onCompleted(entry.getPackageName(), entry.getAppName());
            }
            if (current && installCallback != null) {
                installCallback.onDownloaded(entry.getPackageName(), entry.getFilePath());
            }
            // Only APK-type entries are installed; plain files stop here.
            if (IxdaLor.DownloadTask.TYPE_APK.equals(entry.getType())) {
                install(entry, current ? installCallback : null, current && installToOutside);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            IxdaLor.DownloadTask entry = (IxdaLor.DownloadTask) task.getTag();
            for (DownloadListener listener : listeners) {
                listener.onDownloadPaused(entry.getPackageName(), entry.getAppName());
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Pause and error only notify listeners; the current task's flags and installCallback
            // stay as they were.
            IxdaLor.DownloadTask entry = (IxdaLor.DownloadTask) task.getTag();
            for (DownloadListener listener : listeners) {
                listener.downloadError(entry.getPackageName(), entry.getAppName());
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    private void install(final IxdaLor.DownloadTask entry, final InstallCallback callback, boolean toOutside) {
        // Cancelling the current task suppresses its install until downloadApk or
        // installDownloaded clears the flag.
        if (entry == currentTask && cancelled) {
            return;
        }
        // The system-installer path returns immediately, without setting installing or calling the
        // callback.
        if (toOutside) {
            AppUpdateManager.installApk(AppBoxApplication.getHostContext(), entry.getFilePath());
            return;
        }
        if (entry == currentTask) {
            installing = true;
        }
        // Installs into the box. Both outcomes clear installing for the current task, notify every
        // listener, then call the callback if there is one.
        PluginInstaller.normalInstall(entry.getFilePath(), "install_download_plugin", new PluginInstaller.InstallCallback() {
            @Override
            public void onInstallSucceed(String packageName) {
                if (entry == currentTask) {
                    installing = false;
                }
                for (DownloadListener listener : listeners) {
                    listener.onInstallSucceed(entry.getPackageName(), entry.getAppName());
                }
                if (callback != null) {
                    callback.onInstalled(packageName);
                }
            }

            @Override
            public void onInstallFailed(int code) {
                if (entry == currentTask) {
                    installing = false;
                }
                for (DownloadListener listener : listeners) {
                    listener.onInstallFailed(entry.getPackageName(), entry.getAppName());
                }
                if (callback != null) {
                    callback.onInstallFailed(entry.getFilePath(), code);
                }
            }
        });
    }

    /**
     * 暂停下载；当前任务被取消后不再自动安装
     */
    public void cancelTask(int taskId) {
        // Pauses rather than deletes, so the partial file stays; listeners get onClearState only
        // for a task the manager knows.
        FileDownloader.getImpl().pause(taskId);
        IxdaLor.DownloadTask entry = TasksManager.SingletonHolder.getInstance().getTask(taskId);
        if (entry != null && entry == currentTask) {
            cancelled = true;
        }
        if (entry != null) {
            for (DownloadListener listener : listeners) {
                listener.onClearState(entry.getPackageName());
            }
        }
    }

    /**
     * 删除任务及其已下载的文件
     */
    public void cancelDownload(int taskId, String filePath) {
        // Looked up before removeTask so the package name is still available for the listeners.
        IxdaLor.DownloadTask entry = TasksManager.SingletonHolder.getInstance().getTask(taskId);
        FileDownloader.getImpl().clear(taskId, filePath);
        TasksManager.SingletonHolder.getInstance().removeTask(taskId);
        if (entry != null) {
            for (DownloadListener listener : listeners) {
                listener.onClearState(entry.getPackageName());
            }
        }
    }

    public void removeApks(String[] taskIds) {
        for (String taskId : taskIds) {
            try {
                // Ids that are not integers are skipped silently.
                TasksManager.SingletonHolder.getInstance().removeTask(Integer.parseInt(taskId));
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * 已下完但安装被取消的安装包，重新安装
     */
    public void installDownloaded(IxdaLor.DownloadTask task, boolean finished, boolean installing, InstallCallback callback, String packageName) {
        // Acts only on a finished task that is not already installing, and it checks the passed
        // flags rather than the fields. It reuses installToOutside from the last downloadApk call.
        if (task == null || !finished || installing) {
            return;
        }
        cancelled = false;
        installCallback = callback;
        currentPackage = packageName;
        install(task, callback, installToOutside);
    }

    public IxdaLor.DownloadTask getDownloadTask() {
        return currentTask;
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public InstallCallback getInstallCallback() {
        return installCallback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isInstalling() {
        return installing;
    }
}
