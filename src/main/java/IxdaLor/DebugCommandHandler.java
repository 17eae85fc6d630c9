/*
 * Parses debug strings that start with '#' and dispatches each to a plugin-manager, crash-upload,
 * activity-launch or info-dump action, reporting results through toasts. handleCommand matches the
 * prefixes in a fixed order and calls the private helpers. The helpers catch their own exceptions
 * and return false or null, which the caller turns into a failure toast. Every toast is posted to
 * a handler on the main looper, so handleCommand and the install and uninstall callbacks can
 * request toasts from any thread. Plugin install and uninstall finish asynchronously, and their
 * callbacks post a second toast with the real outcome.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.safemode.SafeModeActivity;
import c.l.a.service.CloudControlService;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.x5webkit.X5WebViewActivity;
import c.l.a.wemode.WeModeActivity;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Debug command handler.
 * 
 * "#command:detail"
 * 
 * <ul>
 * <li>
 * #install:xxx ==> install plugin</li>
 * <li>
 * #uninstall:xxx ==> uninstall plugin</li>
 * <li>
 * #forcestop:xxx ==> force-stop plugin</li>
 * <li>
 * #version</li>
 * <li>
 * #listpkg</li>
 * <li>
 * #open:xxx ==> open webview</li>
 * <li>
 * #safemode ==> open safe mode view</li>
 * <li>
 * #runningapp:xxx ==> dump running processes of a package</li>
 * <li>
 * #runningapp: ==> dump all running packages</li>
 * <li>
 * #crashreport ==> upload java and native crash logs</li>
 * <li>
 * #crashreport:java ==> upload java</li>
 * <li>
 * #crashreport:native ==> upload native</li>
 * <li>
 * #cloudctrl ==> check cloudcontrol trigger</li>
 * <li>
 * #userinfo ==> show userinfo</li>
 * <li>
 * #wemode ==> open we mode view</li>
 * </ul>
 * 
 */
public class DebugCommandHandler {
    
    /**
     * Bound to the main looper when the class loads, so toasts requested from background threads
     * or from plugin-service callbacks are shown on the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Handles a debug command.
     * 
     * @param msg
     * @return whether msg was handled as a command.
     */
    public static boolean handleCommand(final Context context, final String msg) {
        if (msg == null)
            return false;
        
        // Only '#'-prefixed strings are treated as commands; anything else returns false so the
        // caller can handle it as ordinary text.
        if (!msg.startsWith("#"))
            return false;
        
        // Prefixes are tested with startsWith in this order, so any string that begins with an
        // earlier command is caught by that branch; for example '#version2' is handled as
        // '#version' and '#wemodex' as '#wemode'.
        if (msg.startsWith("#install:")) {
            // The prefix was just matched at the start, so replaceFirst removes it there and
            // leaves the rest, e.g. '#install:/sdcard/a.apk' gives '/sdcard/a.apk'.
            String path = msg.replaceFirst("#install:", "");
            boolean rt = installPlugin(path);
            // A true result only means the file exists and installation was started; the real
            // success or failure arrives later through the installer callback.
            if (rt) {
                showShortToast("installing:" + path);
            } else {
                showShortToast("failed to find:" + path);
            }
        } else if (msg.startsWith("#uninstall:")) {
            String name = msg.replaceFirst("#uninstall:", "");
            boolean rt = uninstallPlugin(name);
            if (rt) {
                showShortToast("uninstalling:" + name);
            } else {
                showShortToast("failed to find:" + name);
            }
        } else if (msg.startsWith("#forcestop:")) {
            String name = msg.replaceFirst("#forcestop:", "");
            boolean rt = forceStopPlugin(name);
            if (rt) {
                showShortToast("forcestop:" + name);
            } else {
                showShortToast("failed to find:" + name);
            }
        } else if (msg.startsWith("#version")) {
            showLongToast("versionName:" + PluginManager2.getInstance().getVersionName() + "\n"
                          + "versionCode:" + PluginManager2.getInstance().getVersionCode() + "\n"
                          + "gitVersion:" + PluginManager2.getInstance().getGitVersion());
        } else if (msg.startsWith("#listpkg")) {
            String result = listPackages();
            if (result != null) {
                showLongToast(result);
            } else {
                showShortToast("failed to get pkgs:");
            }
        } else if (msg.startsWith("#open:")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("from", "open");
            // The statistics event is logged with from=open before the web view is launched.
            StatisticsReporter.onEvent("start_launch_webview", "", null, map);
            String url = msg.replaceFirst("#open:", "");
            Intent openwv = new Intent(AppBoxApplication.getHostContext(), X5WebViewActivity.class);
            // The host application context is used rather than the caller's, and starting an
            // activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
            openwv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openwv.putExtra("url", url);
            AppBoxApplication.getHostContext().startActivity(openwv);
        } else if (msg.startsWith("#safemode")) {
            
            Intent openwv = new Intent(AppBoxApplication.getHostContext(), SafeModeActivity.class);
            openwv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppBoxApplication.getHostContext().startActivity(openwv);
        } else if (msg.startsWith("#runningapp:")) {
            String name = msg.replaceFirst("#runningapp:", "");
            try {
                // '#runningapp:' with nothing after the colon lists all running packages, and any
                // other suffix is taken as a package name whose processes are listed.
                // '#runningapp' without a colon matches no branch and returns false.
                if (name.isEmpty()) {
                    List<String> pkgList = PluginManager2.getInstance().getRunningPackages();
                    String result = "";
                    
                    for (String pkg : pkgList) {
                        // Each entry is preceded by a newline, so an empty list yields only
                        // 'runningapp='.
                        result += "\n" + pkg;
                    }
                    showLongToast("runningapp=" + result);
                } else {
                    List<IDroidPlugin.ProcessInfo> procList = PluginManager2.getInstance().getRunningProcesses(name);
                    String result = "";
                    
                    for (IDroidPlugin.ProcessInfo process : procList) {
                        result += "\n" + process.toString();
                    }
                    showLongToast("runningapp(" + name + ")=" + result);
                }
            } catch (RemoteException e) {
                // Failures from the plugin service are shown as a toast instead of being rethrown.
                showLongToast("runningapp=" + e.getMessage());
            }
        } else if (msg.startsWith("#crashreport")) {
            // Without a ':' suffix, replaceFirst finds nothing and returns msg unchanged, so type
            // is '#crashreport' and the third branch compares the whole msg instead. Any other
            // suffix, e.g. '#crashreport:all', matches no branch, does nothing, and still returns
            // true.
            String type = msg.replaceFirst("#crashreport:", "");
            if (TextUtils.equals("java", type)) {
                showLongToast("crashreport:java");
                CrashLogUploader.getInstance().uploadCrashLogs();
            } else if (TextUtils.equals("native", type)) {
                showLongToast("crashreport:native");
                NativeCrashReporter.getInstance(context.getApplicationContext())
                .startUploadThread();
            } else if (TextUtils.equals("#crashreport", msg)) {
                showLongToast("crashreport:java&native");
                NativeCrashReporter.getInstance(context.getApplicationContext())
                .startUploadThread();
                CrashLogUploader.getInstance().uploadCrashLogs();
            }
        } else if (msg.startsWith("#cloudctrl")) {
            showLongToast("CloudControlService.CHECK");
            CloudControlService.scheduleCheck(AppBoxApplication.getHostContext(), 0L);
        } else if (msg.startsWith("#userinfo")) {
            String result = getDeviceInfo();
            // getDeviceInfo returns null on any exception, and in that case no toast is shown.
            if (!TextUtils.isEmpty(result)) {
                showLongToast(result);
            }
        } else if (msg.startsWith("#wemode")) {
            Intent intent = new Intent(AppBoxApplication.getHostContext(), WeModeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppBoxApplication.getHostContext().startActivity(intent);
        } else {
            // The string starts with '#' but names no known command, so it is reported as
            // unhandled.
            return false;
        }
        
        // Every matched branch returns true, even when its action failed; a failure is visible
        // only in the toast.
        return true;
    }
    
    /**
     * msg is captured in a Runnable and posted, so the toast appears later on the main thread, not
     * before this method returns.
     */
    static private void showShortToast(final String msg) {
        mainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                ToastUtils.show(AppBoxApplication.getHostContext(), msg, Toast.LENGTH_SHORT);
            }
        });
    }
    
    static private void showLongToast(final String msg) {
        mainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                ToastUtils.show(AppBoxApplication.getHostContext(), msg, Toast.LENGTH_LONG);
            }
        });
    }
    
    /**
     * Returns false if the path does not exist or the installer throws synchronously. Otherwise it
     * hands the file to the normal installer with the source tag install_download_plugin and
     * returns true at once.
     */
    static private boolean installPlugin(String pluginPath) {
        try {
            File f = new File(pluginPath);
            if (!f.exists()) {
                return false;
            }
            
            PluginInstaller.normalInstall(pluginPath, "install_download_plugin", new PluginInstaller.InstallCallback() {
                
                @Override
                public void onInstallSucceed(String pluginName) {
                    // The installer callbacks can arrive on another thread; the toast helpers move
                    // the display to the main thread.
                    showShortToast("install Successed:" + pluginName + ",please restart");
                }
                
                @Override
                public void onInstallFailed(int reason) {
                    showShortToast("install Failed: code=" + reason);
                }
                
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Returns false for a package the plugin manager does not report as installed. Otherwise it
     * calls ProcessWaiter.await with a 60000L argument and then requests the uninstall; the
     * outcome is reported only through the observer.
     */
    static private boolean uninstallPlugin(String pluginPkgName) {
        try {
            if (!PluginManager2.getInstance().isInstalled(pluginPkgName)) {
                return false;
            }
            
            ProcessWaiter.await("uninstallPluginFromNameInternel", 60000L);
            PluginManager2.getInstance().uninstall(pluginPkgName, new IDroidPlugin.PackageDeleteObserver() {
                @Override
                public void packageDeleted(final String packageName, final int returnCode)
                throws RemoteException {
                    
                    // Only DELETE_SUCCEEDED counts as success; any other return code is shown in
                    // the failure toast.
                    if (returnCode == PluginManager2.DELETE_SUCCEEDED) {
                        showShortToast("uninstall Successed:" + packageName + ",please restart");
                    } else {
                        showShortToast("uninstall Failed:" + packageName + ",code=" + returnCode);
                    }
                }
            }, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Follows the same check-then-await sequence as uninstallPlugin, but forceStop runs
     * synchronously, so true means the call returned without throwing.
     */
    static private boolean forceStopPlugin(String pluginPkgName) {
        try {
            if (!PluginManager2.getInstance().isInstalled(pluginPkgName)) {
                return false;
            }
            
            ProcessWaiter.await("forcestopPluginFromNameInternel", 60000L);
            PluginManager2.getInstance().forceStop(pluginPkgName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Each line reads 'package(versionName/versionCode/d or s)', with d when isDebugPackage is
     * true, e.g. 'a.b(1.2/12/s)'. An empty package list gives an empty string, which handleCommand
     * still shows because only null counts as failure.
     */
    static private String listPackages() {
        try {
            
            List<PackageInfo> list = PluginManager2.getInstance().getInstalledPackages(0);
            StringBuilder buff = new StringBuilder();
            for (PackageInfo pi : list) {
                boolean isDebug = PluginManager2.getInstance().isDebugPackage(pi.packageName);
                buff.append(pi.packageName).append("(").append(pi.versionName).append("/")
                .append(pi.versionCode).append("/").append(isDebug ? "d" : "s")
                .append(")\n");
            }
            return buff.toString();
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Builds two lines, the device id and the serial from GlobalConfig; any exception while
     * reading them returns null.
     */
    static private String getDeviceInfo() {
        try {
            StringBuilder buff = new StringBuilder();
            buff.append("DeviceID = ").append(GlobalConfig.getInstance().getDeviceId()).append("\n")
            .append("Serial = ").append(GlobalConfig.getInstance().getSerial());

            return buff.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
