/*
 * Queues APK downloads so that only one runs at a time, keeps one DownloadTaskInfo per URL, and
 * fans every download and install event out to the registered DownloadStateListeners. The head of
 * pendingUrls is the running download: startDownload and resumeDownload start a task only when the
 * queue was empty, and every path that ends the head (cancel, error, completion, install result)
 * removes it and starts the new head. When a download completes, an isTg package goes through the
 * plugin install path (installPlugin), and other packages go through AppUpdateManager.installApk.
 * The preinstall, file-install and double-open methods install or query plugins through
 * PluginManager2 and report each outcome to StatsReporter.
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import c.l.a.AppBoxApplication;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lazy singleton; the queue, task map and listener map are static, so all callers share the same
 * download state.
 */
public class AppInstallTracker {

    /**
     * Callback set for one package's download and install lifecycle; the String passed as
     * thumbnailUrl is, in the shown calls, the local file path of the download.
     */
    public static interface DownloadStateListener {
        void onInstalling(String packageName,String thumbnailUrl, boolean isTg);
        void onInstallSucceed(String packageName,String thumbnailUrl);
        void onClearState(String packageName);
        void onStartDownload(String packageName, String thumbnailUrl,boolean isTg);
        void onDownloadPaused(String packageName,String thumbnailUrl, boolean isTg);
        void onActionWaiting(String packageName, String thumbnailUrl,boolean isTg);
        /**
         * percentage covers 0 to 75 during download, as the progress callback scales and caps it.
         */
        void onProgressChanged(String packageName,int percentage, String thumbnailUrl, boolean isTg);
        void onCompleted(String packageName,String thumbnailUrl, boolean isTg);
    }
    private static AppInstallTracker instance = null;

    /**
     * Ordered download queue of URLs; index 0 is the task currently running, and the others wait
     * their turn.
     */
    private static ArrayList<String> pendingUrls = new ArrayList<String>();
    /**
     * Directory on external storage where every downloaded file is written.
     */
    private String cacheDir = null;
    /**
     * Task state per URL; entries outlive their queue slot when a download errors or is paused, so
     * resumeDownload can find them again.
     */
    private static HashMap<String, DownloadTaskInfo> downloadTasks = new HashMap<String, DownloadTaskInfo>();
    /**
     * Listeners keyed by their hashCode, so registering the same object twice keeps one entry, and
     * a different listener with an equal hash code replaces the earlier one.
     */
    private static HashMap<Integer, DownloadStateListener> listeners = new HashMap<Integer, DownloadStateListener>();
    /**
     * Used only as a key set: packages listed here are refused by preinstallPlugin.
     */
    private HashMap<String, String> marketPackages = null;
    private AppInstallTracker() {
        cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AppBox_Cache";
        marketPackages = new HashMap<String, String>();
        marketPackages.put("com.tencent.android.qqdownloader", "");
        marketPackages.put("com.qihoo.appstore", "");
        marketPackages.put("com.baidu.appsearch", "");
        marketPackages.put("com.xiaomi.market", "");
        marketPackages.put("com.huawei.appmarket", "");
        marketPackages.put("com.wandoujia.phoenix2", "");
        marketPackages.put("com.dragon.android.pandaspace", "");
        marketPackages.put("com.hiapk.marketpho", "");
        marketPackages.put("com.yingyonghui.market", "");
        marketPackages.put("com.tencent.qqpimsecure", "");
        marketPackages.put("com.mappn.gfan", "");
        marketPackages.put("com.pp.assistant", "");
        marketPackages.put("zte.com.market", "");
        marketPackages.put("cn.goapk.market", "");
        marketPackages.put("com.yulong.android.coolmart", "");
        marketPackages.put("com.lenovo.leos.appstore", "");
        marketPackages.put("com.coolapk.market", "");
        marketPackages.put("com.oppo.market", "");
    }

    /**
     * Creates the instance on first call without locking, and returns the same object afterwards.
     */
    public static AppInstallTracker getInstance() {
        if (instance == null) {
            instance = new AppInstallTracker();
        }

        return instance;
    }

    /**
     * Returns -100 for a listed package, -1 if reporting or the check throws, and otherwise the
     * code from PluginManager2.checkPermission, which is compared against INSTALL_SUCCEEDED.
     */
    public int preinstallPlugin(String apkPath, String packageName,Context ctx,boolean isTg){
        int ret = -1;
        // app market packages are never preinstalled
        if(marketPackages.containsKey(packageName)){
            return -100;
        }

        try {
            // If the plugin service is not yet running, the wait timeout for it is set to 60
            // seconds (60 * 1000 ms) before any PluginManager2 call is made.
            if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                PluginManager2.getInstance().setWaitTimeout(60 * 1000);
            }
            AppBoxApplication.getRootContext().getPackageManager();
            // The isTg flag only selects which event names are reported; the check that follows is
            // the same for both kinds.
            if(isTg){
                StatsReporter.report("preinstall_tg_plugin", packageName,"");
            }else{
                HashMap<String, String> data = new HashMap<String, String>();
                StatsReporter.reportWithData("preinstall_system_plugin", packageName,"",data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        try {
            ret = PluginManager2.getInstance().checkPermission(apkPath,0);

            if(ret == PluginManager2.INSTALL_SUCCEEDED){
                if(isTg){
                    StatsReporter.report("preinstall_tg_plugin_success", packageName,"");
                }else{
                    HashMap<String, String> data = new HashMap<String, String>();
                    StatsReporter.reportWithData("preinstall_system_plugin_success", packageName,"",data);
                }
            }else{
                // The failure report carries the numeric result as error_code so that distinct
                // failure codes can be told apart.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("error_code",ret+"");
                if(isTg){
                    StatsReporter.reportWithData("preinstall_tg_plugin_failed", packageName,"", data);
                }else{
                    StatsReporter.reportWithData("preinstall_system_plugin_failed", packageName,"",data);
                }


            }
        } catch (Exception e) {
            // An exception from the check is folded into the same -1 result that the reporting
            // step returns.
            ret = -1;
        }
        return ret;
    }
    public void addListener(DownloadStateListener listener) {
        synchronized (listeners) {
            listeners.put(listener.hashCode(), listener);
        }
    }

    /**
     * For an isTg task, the download is paused and dropped from the queue, and if it was the head
     * (index 0), the next queued URL is started. For other tasks, only the cancelled flag is set,
     * and the URL keeps its queue slot.
     */
    public void cancelDownload(String url) {
        DownloadTaskInfo info = downloadTasks.get(url);

        if (info != null) {
            if(info.isTg()){
                boolean running = pendingUrls.indexOf(url) == 0;
                info.getTask().pause();
                pendingUrls.remove(url);
                if (running) {
                    startNextPending();
                }
            }else{
                downloadTasks.get(url).setCancelled(true);
            }}
    }

    /**
     * Deletes any old file of the same name first, so every download starts from zero bytes. A URL
     * already in the queue is ignored, so a repeated call neither duplicates the task nor restarts
     * it.
     */
    public void startDownload(String packageName,String url, String fileName, String tlrc, boolean isTg) {
        File saveFile = new File(cacheDir, fileName);

        if (saveFile.exists()) {
            saveFile.delete();
        }

        if (!pendingUrls.contains(url)) {
            // Progress is called back about 40 times per download, and every event is routed to
            // the shared downloadCallback.
            BaseDownloadTask request = FileDownloader.getImpl()
                    .create(url)
                    .setPath(saveFile.getAbsolutePath(), false)
                    .setCallbackProgressTimes(40).setListener(downloadCallback);
            DownloadTaskInfo taskInfo = new DownloadTaskInfo(packageName,request, tlrc, isTg);
            // The URL is queued and the task stored before the size check, so a size of 1 means
            // this is the only entry and it must start now.
            pendingUrls.add(url);
            downloadTasks.put(url, taskInfo);

            // only one download runs at a time, the others wait in the queue
            if (pendingUrls.size() == 1) {
                taskInfo.getTask().start();
                HashMap<String, String> data = new HashMap<String, String>();
                String from = taskInfo.getFrom();
                data.put("from",from);
                StatsReporter.reportWithData("on_start_download_apk",packageName,"",data);
            }
            else {
                // A queued download is not started; listeners are told it is waiting until an
                // earlier task finishes.
                for (Map.Entry<Integer, DownloadStateListener> temp : listeners.entrySet()) {
                    DownloadStateListener l = temp.getValue();
                    l.onActionWaiting(packageName,saveFile.getAbsolutePath(), taskInfo.isTg());
                }
            }
        }
    }

    /**
     * A single listener is shared by all tasks; each callback finds its task info by the request
     * URL and forwards the event to every listener.
     */
    private FileDownloadListener downloadCallback = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask downloadRequest, int downloadedBytes, int totalBytes) {
            DownloadTaskInfo taskInfo = downloadTasks.get(downloadRequest.getUrl());

            for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                DownloadStateListener l = entry.getValue();
                l.onStartDownload(taskInfo.getPackageName(), downloadRequest.getPath(), taskInfo.isTg());
            }
        }

        @Override
        protected void progress(BaseDownloadTask downloadRequest, int downloadedBytes, int totalBytes) {
            // the download covers at most 75% of the shown progress
            int progress = totalBytes > 0 ? (int) (downloadedBytes / (float) totalBytes * 100 * 3 / 4) : 0;
            // Example: 500 of 1000 bytes gives 0.5 * 100 * 3 / 4 = 37.5, truncated to 37; the cap
            // keeps the value at 75 should downloaded bytes ever exceed the total.
            if(progress>75){
                progress = 75;
            }
            DownloadTaskInfo taskInfo = downloadTasks.get(downloadRequest.getUrl());

            for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                DownloadStateListener l = entry.getValue();
                l.onProgressChanged(taskInfo.getPackageName(), progress, downloadRequest.getPath(), taskInfo.isTg());
            }
        }

        // An error drops the URL from the queue but keeps its task info, so resumeDownload can
        // requeue it. The next task is started only when the URL was actually queued.
        @Override
        protected void error(BaseDownloadTask downloadRequest, Throwable exp) {
            DownloadTaskInfo taskInfo = downloadTasks.get(downloadRequest.getUrl());
            // List.remove returns true only when the URL was present, which stops a second error
            // for the same URL from starting another task.
            if (pendingUrls.remove(downloadRequest.getUrl())) {
                startNextPending();
            }

            for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                DownloadStateListener l = entry.getValue();
                l.onDownloadPaused(taskInfo.getPackageName(), downloadRequest.getPath(), taskInfo.isTg());
            }
        }

        // Listeners learn that the download completed before the install starts, so they see
        // onCompleted and then onInstalling or onClearState.
        @Override
        protected void completed(BaseDownloadTask downloadRequest) {
            DownloadTaskInfo taskInfo = downloadTasks.get(downloadRequest.getUrl());

            for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                DownloadStateListener l = entry.getValue();
                l.onCompleted(taskInfo.getPackageName(), downloadRequest.getPath(), taskInfo.isTg());
            }

            if (taskInfo.isTg()) {
                // A package that AppFilter says to skip is not installed; its state is cleared,
                // its entry is dropped, and the queue moves on at once.
                if(AppFilter.shouldSkipInstall(taskInfo.getPackageName())){
                    for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                        DownloadStateListener l = entry.getValue();
                        l.onClearState(taskInfo.getPackageName());
                    }
                    pendingUrls.remove(downloadRequest.getUrl());
                    downloadTasks.remove(downloadRequest.getUrl());
                    startNextPending();
                }else{
                    // Here the queue advances only later, from the install observer or from
                    // finishPluginTask; until then the finished URL stays at the head and blocks
                    // the next download.
                    installPlugin(taskInfo.getPackageName(), downloadRequest.getPath(), downloadRequest.getUrl(), AppFilter.isTgPackage(taskInfo.getPackageName()));

                }

            }
            else {

                // Non-isTg packages are handed to the host context for a normal APK install; the
                // queue advances right away, without waiting for the install result.
                AppUpdateManager.installApk(AppBoxApplication.getHostContext(), downloadRequest.getPath());

                String url = taskInfo.getTask().getUrl();

                // The URL is removed only if it is still tracked, so a completion that arrives
                // after the entry was cleared does not shift the queue.
                if (pendingUrls.size() > 0 && downloadTasks.containsKey(url)) {
                    pendingUrls.remove(url);
                    downloadTasks.remove(url);
                    if (pendingUrls.size() > 0) {
                        // Starts the new head directly instead of calling startNextPending,
                        // because it also reports the on_start_download_apk event with the task's
                        // from value.
                        downloadTasks.get(pendingUrls.get(0)).getTask().start();
                        HashMap<String, String> data = new HashMap<String, String>();
                        String from = downloadTasks.get(pendingUrls.get(0)).getFrom();
                        data.put("from",from);
                        StatsReporter.reportWithData("on_start_download_apk",downloadTasks.get(pendingUrls.get(0)).getPackageName(),"",data);
                    }
                }
            }
        }

        // A pause reports the same onDownloadPaused as an error does, but leaves the queue
        // untouched; cancelDownload has already adjusted the queue for the isTg case.
        @Override
        protected void paused(BaseDownloadTask downloadRequest, int downloadedBytes, int totalBytes) {
            DownloadTaskInfo taskInfo = downloadTasks.get(downloadRequest.getUrl());

            for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                DownloadStateListener l = entry.getValue();
                l.onDownloadPaused(taskInfo.getPackageName(), downloadRequest.getPath(), taskInfo.isTg());
            }
        }

        @Override
        protected void warn(BaseDownloadTask downloadRequest) {
        }
    };

    /**
     * Installs a downloaded APK as a plugin, replacing an existing plugin of the same package when
     * one is present. Any failure before the install call clears the listener state and frees the
     * queue slot through finishPluginTask.
     */
    public void installPlugin(final String packageName,final String publicSourceDir,final String url,final boolean isTg)
    {
        final PackageInfo info;
        final ApplicationInfo dexInfo;
        final String versionName;
        boolean isUpdate = false;
        try{
            for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                DownloadStateListener l = entry.getValue();
                l.onInstalling(packageName,publicSourceDir, false);
            }

            // Reads the package name and version from the APK file itself; the check against
            // installed plugins uses that name, not the packageName argument.
            info = AppBoxApplication.getRootContext().getPackageManager().getPackageArchiveInfo(publicSourceDir, 0);
            dexInfo = info.applicationInfo;
            PackageInfo existInfo = null;
            if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                PluginManager2.getInstance().setWaitTimeout(60 * 1000);
            }
            existInfo = PluginManager2.getInstance().getPluginPackageInfo(dexInfo.packageName,0);
            versionName = info.versionName;
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("plugin_version_name",versionName);
            if(isTg){
                StatsReporter.reportWithData("install_tg_download_plugin", dexInfo.packageName,"",data);
            }else{
                StatsReporter.reportWithData("install_download_plugin", dexInfo.packageName,"",data);
            }

            // isUpdate chooses INSTALL_REPLACE_EXISTING for the install, so an installed plugin is
            // replaced instead of causing a conflict.
            isUpdate = existInfo != null?true:false;
        }catch(Exception e){
            e.printStackTrace();
            finishPluginTask(packageName, url);
            return;
        }

        try{
            // The observer runs after the install ends; only a success result tells listeners
            // onInstallSucceed, while a failure is just reported with its error code.
            PluginManager2.getInstance().installPackage(publicSourceDir, new PluginManager.PackageInstallObserver() {
                @Override
                public void packageInstalled(String arg0, int ret) {
                    if(ret == PluginManager2.INSTALL_SUCCEEDED){
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("plugin_version_name",versionName);
                        if(isTg){
                            AppFilter.setTgInstalled(packageName, true);
                            StatsReporter.reportWithData("install_tg_download_plugin_success", dexInfo.packageName,"",data);
                        }else{
                            StatsReporter.reportWithData("install_download_plugin_success", dexInfo.packageName,"",data);
                        }
                        for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
                            DownloadStateListener l = entry.getValue();
                            l.onInstallSucceed(packageName,publicSourceDir);
                        }

                    }
                    else{
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("error_code",ret+"");
                        data.put("plugin_version_name",versionName);
                        if(isTg){
                            StatsReporter.reportWithData("install_tg_download_plugin_failed", dexInfo.packageName,"", data);
                        }else{
                            StatsReporter.reportWithData("install_download_plugin_failed", dexInfo.packageName,"",data);
                        }
                    }
                    // The queue advances only when the tracked task for this URL still points at
                    // this same file. This stops a result from an older file from dropping a newer
                    // download queued under the same URL.
                    if (pendingUrls.size() > 0 && downloadTasks.containsKey(url)) {
                        DownloadTaskInfo taskInfo = downloadTasks.get(url);
                        if (StringUtils.isEqual(taskInfo.getTask().getPath(), publicSourceDir)) {
                            pendingUrls.remove(url);
                            downloadTasks.remove(url);
                            if (pendingUrls.size() > 0) {
                                downloadTasks.get(pendingUrls.get(0)).getTask().start();
                                HashMap<String, String> data = new HashMap<String, String>();
                                String from = downloadTasks.get(pendingUrls.get(0)).getFrom();
                                data.put("from",from);
                                StatsReporter.reportWithData("on_start_download_apk",downloadTasks.get(pendingUrls.get(0)).getPackageName(),"",data);
                            }
                        }
                    }
                }
            }, (isUpdate ? PluginManager2.INSTALL_REPLACE_EXISTING : 0));
        }catch(Exception e){
            e.printStackTrace();
            finishPluginTask(packageName, url);
        }

    }

    /**
     * Installs a plugin from a local APK without touching the download queue or the listeners. It
     * reports events only for isTg packages, or for packages that were not already installed
     * before the call. The flag argument is not read.
     */
    public void installPluginFile(final String packageName,final String publicSourceDir,final boolean isTg,int flag)
    {
        final boolean isInstalled;
        boolean isUpdate = false;
        try{
            PackageInfo existInfo = null;
            // Whether the plugin was installed is captured before installing, so the success
            // report below still sees the state from before this call.
            isInstalled = PluginManager2.getInstance().isPluginInstalled(packageName);
            existInfo = AppBoxApplication.getRootContext().getPackageManager().getPackageArchiveInfo(publicSourceDir, 0);
            ApplicationInfo dexInfo = existInfo.applicationInfo;
            if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                PluginManager2.getInstance().setWaitTimeout(60 * 1000);
            }
            // existInfo is reused: it first holds the archive's info to get the package name, and
            // then the installed plugin's info, which decides isUpdate.
            existInfo = PluginManager2.getInstance().getPluginPackageInfo(dexInfo.packageName,0);

            if(isTg){
                StatsReporter.reportEvent("install_tg_plugin", packageName);
            }else{
                if(!isInstalled){
                    StatsReporter.reportEvent("install_system_plugin", packageName);
                }
            }
            isUpdate = existInfo != null?true:false;
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        try{
            // Errors from this install are caught and dropped, so the caller gets no signal of
            // failure.
            PluginManager2.getInstance().installPackage(publicSourceDir, new PluginManager.PackageInstallObserver() {
                @Override
                public void packageInstalled(String arg0, int ret) {
                    if(ret == PluginManager2.INSTALL_SUCCEEDED){
                        if(isTg){
                            AppFilter.setTgInstalled(packageName, true);
                            StatsReporter.reportEvent("install_tg_plugin_success", packageName);
                        }else{
                            if(!isInstalled){
                                StatsReporter.reportEvent("install_system_plugin_success", packageName);
                            }
                        }

                    }
                }
            }, (isUpdate ? PluginManager2.INSTALL_REPLACE_EXISTING : 0));
        }catch(Exception e){
        }
    }

    /**
     * Starts the task at the head of the queue and does nothing on an empty queue; the caller must
     * already have removed the finished URL.
     */
    private void startNextPending() {
        if (pendingUrls.size() > 0) {
            downloadTasks.get(pendingUrls.get(0)).getTask().start();
        }
    }

    /**
     * Every listener is told to clear the package's state even if the URL was never queued. Only a
     * URL that was in the queue has its task info removed and causes the next task to start.
     */
    private void finishPluginTask(String packageName, String url) {
        for (Map.Entry<Integer, DownloadStateListener> entry : listeners.entrySet()) {
            entry.getValue().onClearState(packageName);
        }
        if (pendingUrls.remove(url)) {
            downloadTasks.remove(url);
            startNextPending();
        }
    }

    public int getPendingCount() {
        return pendingUrls.size();
    }

    /**
     * Removes by the same hashCode key that addListener used, so any listener with an equal hash
     * code removes that entry.
     */
    public void removeListener(DownloadStateListener listener) {
        synchronized (listeners) {
            listeners.remove(Integer.valueOf(listener.hashCode()));
        }
    }

    /**
     * Requeues a URL whose task info still exists but which left the queue after an error or a
     * cancel. It starts the task at once only if the queue was empty; otherwise listeners are told
     * it is waiting.
     */
    public void resumeDownload(String url) {
        DownloadTaskInfo info = downloadTasks.get(url);

        if (info != null && !pendingUrls.contains(url)) {
            // reuse() lets the same task object be started again after it paused or failed.
            info.getTask().reuse();
            pendingUrls.add(url);
            if (pendingUrls.size() == 1) {
                info.getTask().start();
            } else {
                for (Map.Entry<Integer, DownloadStateListener> temp : listeners.entrySet()) {
                    temp.getValue().onActionWaiting(info.getPackageName(), info.getTask().getPath(), info.isTg());
                }
            }
        }
    }

    /**
     * True for both the running head and any task still waiting in the queue.
     */
    public boolean isDownloading(String url) {
        return pendingUrls.contains(url);
    }
    /**
     * Reports a package as double-opened only when PluginManager2 has no plugin info for it. The
     * version name is read from the package installed on the device, and the result of
     * getPluginFlags is reported as success or failure.
     */
    public void reportDoubleOpen(String packageName){
        try{
            if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                PluginManager2.getInstance().setWaitTimeout(60 * 1000);
            }
            PackageInfo existInfo = null;
            existInfo = PluginManager2.getInstance().getPluginPackageInfo(packageName,0);
            if(existInfo == null){
                // Throws if the package is not installed on the device; the outer catch then stops
                // the whole report.
                PackageInfo packageInfo = AppBoxApplication.getRootContext().getPackageManager().getPackageInfo(packageName, 0);
                String versionName = packageInfo.versionName;
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("plugin_version_name",versionName);
                StatsReporter.reportWithData("install_double_open", packageName,"",data);

                try{

                    // The flags value is compared to INSTALL_SUCCEEDED and sent as error_code
                    // otherwise; exceptions from this step are dropped, so only the
                    // install_double_open event is sent.
                    int ret = PluginManager2.getInstance().getPluginFlags(packageName,0);
                    if(ret == PluginManager2.INSTALL_SUCCEEDED){
                        HashMap<String, String> data1 = new HashMap<String, String>();
                        data1.put("plugin_version_name",versionName);
                        StatsReporter.reportWithData("install_double_open_success", packageName,"",data1);
                    }else{
                        HashMap<String, String> data1 = new HashMap<String, String>();
                        data1.put("error_code",ret+"");
                        data1.put("plugin_version_name",versionName);
                        StatsReporter.reportWithData("install_double_open_failed", packageName,"", data1);
                    }
                }catch(Exception e){}
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
