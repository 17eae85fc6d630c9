/*
 * Interprets text commands that begin with # and carries out plugin operations through
 * PluginManager2. These cover installing an archive, uninstalling or force-stopping a package,
 * listing packages or running plugins, showing host values, and opening a web view or the
 * safe-mode screen. handleCommand picks the branch by prefix and passes the text after the prefix
 * either to a private helper or straight to PluginManager2. Results appear as toasts posted to the
 * main thread through mainHandler. Install and uninstall results arrive later, from a
 * PluginManager2 callback.
 */
package IxdaLor;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.safemode.SafeModeActivity;
import c.l.a.views.AppBoxWebViewActivity;

import java.io.File;
import java.util.List;

public class PluginCommandHandler {
    /**
     * Bound to the main Looper so that toasts can be requested from any thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns true when a known # prefix matched and its branch finished without throwing,
     * whatever the operation itself achieved. Null, text without a leading #, and unknown #
     * commands return false. Exceptions the helpers do not catch, such as one from startActivity,
     * reach the caller.
     */
    public static boolean handleCommand(String command) {
        boolean ret = false;
        if (command != null && command.startsWith("#")) {
            if (command.startsWith("#install:")) {
                // replaceFirst takes a regex, but this prefix holds no special characters, so
                // #install:/sdcard/a.apk yields /sdcard/a.apk.
                String path = command.replaceFirst("#install:", "");
                // On failure the toast distinguishes a missing file from one that exists but could
                // not be installed.
                if (installPlugin(path))
                    showShortToast("installing:" + path);
                else
                    showShortToast((new File(path).exists() ? "failed to install:" : "failed to find:") + path);
            } else if (command.startsWith("#uninstall:")) {
                String pkg = command.replaceFirst("#uninstall:", "");
                if (uninstallPlugin(pkg))
                    showShortToast("uninstalling:" + pkg);
                else
                    showShortToast("failed to find:" + pkg);
            } else if (command.startsWith("#forcestop:")) {
                String pkg = command.replaceFirst("#forcestop:", "");
                if (forceStopPlugin(pkg))
                    showShortToast("forcestop:" + pkg);
                else
                    showShortToast("failed to find:" + pkg);
            } else if (command.startsWith("#version:")) {
                // Any text after #version: is ignored; the three PluginManager2 values appear on
                // separate lines of one long toast.
                showLongToast("versionName:" + PluginManager2.getInstance().getPluginDirectory() + "\n" + "versionCode:" + PluginManager2.getInstance().getPluginCount() + "\n" + "gitVersion:" + PluginManager2.getInstance().getPluginHostPath());
            } else if (command.startsWith("#listpkg:")) {
                String pkgList = getPackageList();
                if (pkgList != null) {
                    showLongToast(pkgList);
                } else {
                    showShortToast("failed to get pkgs:");
                }
            } else if (command.startsWith("#open:")) {
                String uri = command.replaceFirst("#open:", "");
                Intent in = new Intent(AppBoxApplication.getRootContext(), AppBoxWebViewActivity.class);
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("url", uri);
                AppBoxApplication.getRootContext().startActivity(in);
            } else if (command.startsWith("#safemode:")) {
                Intent in = new Intent(AppBoxApplication.getRootContext(), SafeModeActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppBoxApplication.getRootContext().startActivity(in);
            } else if (command.startsWith("#runningapp:")) {
                String path = command.replaceFirst("#runningapp:", "");
                try {
                    // An empty argument lists every plugin name; a non-empty one lists, one per
                    // line, the components PluginManager2 returns for that value.
                    if (path.isEmpty()) {
                        List<String> list = PluginManager2.getInstance().getPluginNames();
                        String res = "";
                        for (String s : list) {
                            res += "\n" + s;
                        }
                        showLongToast("runningapp=" + res);
                    } else {
                        List<PluginManager.PluginInfo> list = PluginManager2.getInstance().getPluginComponents(path);
                        String res = "";
                        for (PluginManager.PluginInfo s : list) {
                            res += "\n" + s.toString();
                        }
                        showLongToast("runningapp(" + path + ")=" + res);
                    }
                } catch (RemoteException e) {
                    // A RemoteException from PluginManager2 is shown in the toast and still counts
                    // as a handled command.
                    showLongToast("runningapp=" + e.getMessage());
                }
            } else {
                // Unknown command: not handled
                return ret;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Returns one line per installed package in the form name(versionName/versionCode/d or s),
     * with d when PluginManager2.hasPlugin is true, e.g. com.x(1.2/12/d). Returns an empty string
     * when no packages come back and null when any call throws.
     */
    private static String getPackageList() {
        String ret = null;
        try {
            List<PackageInfo> packageInfoList = PluginManager2.getInstance().getInstalledPackages(0);
            StringBuilder sb = new StringBuilder();
            for (PackageInfo packageInfo : packageInfoList) {
                boolean isPlugin = PluginManager2.getInstance().hasPlugin(packageInfo.packageName);
                sb.append(packageInfo.packageName).append("(").append(packageInfo.versionName).append("/").append(packageInfo.versionCode).append("/")
                        .append(isPlugin ? "d" : "s").append(")\n");

            }
            ret = sb.toString();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns true once forceStop is called for an installed package; returns false when the
     * package is not installed or any call throws.
     */
    private static boolean forceStopPlugin(final String path) {
        boolean ret = false;
        try {
            if (PluginManager2.getInstance().isPluginInstalled(path)) {
                // When the plugin service is not running, the wait timeout is first set to 60 *
                // 1000 = 60000 ms.
                if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                    PluginManager2.getInstance().setWaitTimeout(60 * 1000L);
                }
                PluginManager2.getInstance().forceStop(path);
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns true as soon as the operation is requested. The outcome comes later through the
     * callback, which toasts success when the code equals DELETE_SUCCEEDED and shows the code
     * otherwise.
     */
    private static boolean uninstallPlugin(final String path) {
        boolean ret = false;
        try {
            if (PluginManager2.getInstance().isPluginInstalled(path)) {
                if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                    PluginManager2.getInstance().setWaitTimeout(60 * 1000L);
                }
                PluginManager2.getInstance().notifyPackageOperation(path, new PluginManager.PackageOperationCallback() {
                    @Override
                    public void onPackageOperation(String packageName, int returnCode) {
                        if (returnCode == PluginManager2.DELETE_SUCCEEDED) {
                            showShortToast("uninstall Successed:" + packageName + ",please restart");
                        } else {
                            showShortToast("uninstall Failed:" + packageName + ",code=" + returnCode);
                        }
                    }
                }, 0);
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads the package name from the archive on disk, then asks PluginManager2 to install it.
     * INSTALL_REPLACE_EXISTING is passed when PluginManager2 already holds package info under that
     * name. Returns false for a missing file, an unreadable archive or any exception. Returns true
     * as soon as installation is requested, and the observer toasts the result later.
     */
    private static boolean installPlugin(final String path) {
        boolean ret = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                PackageInfo archiveInfo = AppBoxApplication.getRootContext().getPackageManager().getPackageArchiveInfo(path, 0);
                if (archiveInfo == null) {
                    return false;
                }
                ApplicationInfo info = archiveInfo.applicationInfo;
                if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                    PluginManager2.getInstance().setWaitTimeout(60 * 1000L);
                }
                boolean replace = PluginManager2.getInstance().getPluginPackageInfo(info.packageName, 0) != null;
                PluginManager2.getInstance().installPackage(path, new PluginManager.PackageInstallObserver() {
                    @Override
                    public void packageInstalled(String packageName, int returnCode) {
                        if (returnCode == PluginManager2.INSTALL_SUCCEEDED) {
                            showShortToast("install Successed:" + packageName + ",please restart");
                        } else {
                            showShortToast("install Failed:" + packageName + ",code=" + returnCode);
                        }
                    }
                }, replace ? PluginManager2.INSTALL_REPLACE_EXISTING : 0);
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * The captured msg is shown on the main thread once that thread reaches the posted task.
     */
    private static void showShortToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppBoxApplication.getRootContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void showLongToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppBoxApplication.getRootContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
