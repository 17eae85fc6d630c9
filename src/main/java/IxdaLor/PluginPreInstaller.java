/*
 * Queues plugin packages reported through addPreInstall, then on each checkPreInstall picks at
 * most one of them and installs it on a single background thread. pendingPlugins maps package name
 * to source path, and handledPlugins holds packages already picked, so a package is chosen only
 * once unless a cancelled wait removes it again. cancelPreInstall sets a flag that the background
 * thread polls once a second, and resumePreInstall clears the flag and runs the check again. The
 * thread either deletes and reinstalls the package, sends it through preInstallPlugin, or passes
 * it to PluginInstaller's normal install. preInstallPlugin reports start, success and failure
 * events and deletes the source file once the install call returns.
 */
package IxdaLor;

import android.os.ConditionVariable;
import android.os.RemoteException;

import c.l.a.presenters.FeedHelper;
import c.l.a.utils.GlobalConfig;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginPreInstaller {
    /**
     * 0 means pre-install may run and 1 means cancelled; volatile so the install thread's
     * once-a-second poll sees a cancel made on another thread.
     */
    private static volatile int preInstallState;
    /**
     * Package name to source path for every package offered; nothing here removes entries, so a
     * later checkPreInstall can still pick any of them.
     */
    private static final HashMap<String, String> pendingPlugins = new HashMap<>();
    /**
     * Packages already picked for install; a cancel during the wait removes the entry, so the
     * package can be picked again.
     */
    private static final HashMap<String, String> handledPlugins = new HashMap<>();
    /**
     * The background install thread; while it is alive, neither checkPreInstall nor
     * installInBackground starts another.
     */
    private static Thread installThread;

    public static void cancelPreInstall() {
        // Only sets the flag; a running install thread notices it within about a second during its
        // wait and gives up that package.
        preInstallState = 1;
    }

    public static void resumePreInstall() {
        // The flag is cleared before the check, so a thread started by the check does not stop at
        // once.
        preInstallState = 0;
        checkPreInstall();
    }

    public static void addPreInstall(String packageName, String publicSourceDir, boolean isTg) {
        // Non-tg packages that AdPluginNotifier marks forced or normal are not queued, while tg
        // ones are queued regardless.
        if (!isTg && AdPluginNotifier.isForcedOrNormal(packageName)) {
            return;
        }
        // External-mode packages are never queued, whatever isTg is.
        if (AdPluginNotifier.isExternalMode(packageName)) {
            return;
        }
        // The offered event (status 9, type 0 for tg and 1 otherwise) is sent only the first time
        // a package is seen, but a repeat call still replaces its stored path.
        if (!pendingPlugins.containsKey(packageName) && !handledPlugins.containsKey(packageName)) {
            HashMap<String, String> extra = new HashMap<>();
            extra.put("status", "9");
            if (isTg) {
                extra.put("type", "0");
            } else {
                extra.put("type", "1");
            }
            extra.put("plugin_package_name", packageName);
            EventTracker.onEvent("b_preinstall_plugin", extra);
        }
        pendingPlugins.put(packageName, publicSourceDir);
    }

    public static int preInstallPlugin(String filePath, String packageName, boolean isTg) {
        // Returns -100 when pre-install is disabled or the package is blocked, -1 when reporting
        // or installing throws, and otherwise the code from PluginManager2.install.
        if (!GlobalConfig.getInstance().isPreInstallEnabled()) {
            return -100;
        }
        if (GlobalConfig.getInstance().getBlockedPackages().contains(packageName)) {
            return -100;
        }
        try {
            // Calls ProcessWaiter with the "preInstall" key and a 60000 ms limit before the start
            // event is sent; an exception here returns -1 before anything is installed.
            ProcessWaiter.waitFor("preInstall", 60000L);
            HashMap<String, String> extra = new HashMap<>();
            extra.put("status", "0");
            if (isTg) {
                extra.put("type", "0");
                StatisticsReporter.onEvent("preinstall_tg_plugin", packageName, "");
            } else {
                extra.put("type", "1");
                StatisticsReporter.onEvent("preinstall_system_plugin", packageName, "");
            }
            extra.put("plugin_package_name", packageName);
            EventTracker.onEvent("b_preinstall_plugin", extra);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        int installResult;
        try {
            // Installs with flag 0; the success event (status 1) and failure event (status -1 plus
            // the error code) use the same type values as the start event.
            installResult = PluginManager2.getInstance().install(filePath, 0);
            if (installResult == PluginManager2.INSTALL_SUCCEEDED) {
                HashMap<String, String> successExtra = new HashMap<>();
                successExtra.put("status", "1");
                if (isTg) {
                    successExtra.put("type", "0");
                    StatisticsReporter.onEvent("preinstall_tg_plugin_success", packageName, "");
                } else {
                    successExtra.put("type", "1");
                    StatisticsReporter.onEvent("preinstall_system_plugin_success", packageName, "");
                }
                successExtra.put("plugin_package_name", packageName);
                EventTracker.onEvent("b_preinstall_plugin", successExtra);
            } else {
                HashMap<String, String> errorExtra = new HashMap<>();
                errorExtra.put("error_code", "" + installResult);
                HashMap<String, String> failExtra = new HashMap<>();
                failExtra.put("status", "-1");
                failExtra.put("error_code", "" + installResult);
                if (isTg) {
                    failExtra.put("type", "0");
                    StatisticsReporter.onEvent("preinstall_tg_plugin_failed", packageName, "", errorExtra);
                } else {
                    failExtra.put("type", "1");
                    StatisticsReporter.onEvent("preinstall_system_plugin_failed", packageName, "", errorExtra);
                }
                failExtra.put("plugin_package_name", packageName);
                EventTracker.onEvent("b_preinstall_plugin", failExtra);
            }
        } catch (Exception e) {
            // An exception from install returns -1 and leaves the source file in place.
            return -1;
        }
        try {
            // The source file is deleted after both success and failure, and errors here are
            // ignored so the install code is still returned.
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
        } catch (Exception e) {
        }
        return installResult;
    }

    public static void checkPreInstall() {
        String msg = "FeedAutoInstall checkPreInstall" + pendingPlugins.toString();
        // Returns before picking anything while an install thread runs, so no package is marked
        // handled that would then not be installed.
        if (installThread != null && installThread.isAlive()) {
            return;
        }
        String packageNameChoose = null;
        String publicSourceDirChoose = null;
        // The scan runs in HashMap order, which is unspecified. The first two rules (not loaded
        // but has a local minimum version code; forced or normal with no record and not
        // first-installed) keep the first match. The third rule (installed and loaded) overrides
        // any earlier choice and ends the scan. Example: if A matches rule one and a later B is
        // installed and loaded, B is chosen.
        for (Map.Entry<String, String> entry : pendingPlugins.entrySet()) {
            String packageName = entry.getKey();
            String publicSourceDir = entry.getValue();
            try {
                if (handledPlugins.containsKey(packageName)) {
                    continue;
                } else {
                    if (packageNameChoose == null
                            && !PluginManager2.getInstance().isPluginLoaded(packageName)
                            && FeedHelper.getLocalMinVersionCodes().containsKey(packageName)) {
                        packageNameChoose = packageName;
                        publicSourceDirChoose = publicSourceDir;
                    }
                    if (packageNameChoose == null
                            && AdPluginNotifier.isForcedOrNormal(packageName)
                            && !AdPluginNotifier.hasRecord(packageName)
                            && !AdPluginNotifier.isFirstInstalled(packageName)) {
                        packageNameChoose = packageName;
                        publicSourceDirChoose = publicSourceDir;
                    }
                    if (PluginManager2.getInstance().isInstalled(packageName) && PluginManager2.getInstance().isPluginLoaded(packageName)) {
                        packageNameChoose = packageName;
                        publicSourceDirChoose = publicSourceDir;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (packageNameChoose != null) {
            // The package is marked handled even when its path is null, so it is never chosen
            // again and nothing is installed for it.
            handledPlugins.put(packageNameChoose, publicSourceDirChoose);
            if (publicSourceDirChoose != null) {
                installInBackground(packageNameChoose, publicSourceDirChoose);
            }
        }
    }

    private static void installInBackground(final String packageName, final String publicSourceDir) {
        if (installThread != null && installThread.isAlive()) {
            return;
        }
        installThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // isInstalled stays false if the first query throws, and isLoaded is set false on
                // any exception.
                boolean isInstalled = false;
                boolean isLoaded;
                try {
                    isInstalled = PluginManager2.getInstance().isInstalled(packageName);
                    isLoaded = PluginManager2.getInstance().isPluginLoaded(packageName);
                } catch (Exception e) {
                    isLoaded = false;
                }
                if (!isInstalled || !isLoaded) {
                    // wait up to 60 seconds, giving up as soon as pre-install gets cancelled
                    if (!AdFlags.isBlocked()) {
                        // The wait is skipped entirely when AdFlags.isBlocked is true; an
                        // interrupt ends it early but does not abort.
                        int i = 0;
                        while (i < 60) {
                            try {
                                Thread.sleep(1000L);
                                if (preInstallState == 1) {
                                    handledPlugins.remove(packageName);
                                    return;
                                }
                                i++;
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                    // Checked again after the loop, so a cancel still applies when the wait was
                    // skipped or cut short.
                    if (preInstallState == 1) {
                        handledPlugins.remove(packageName);
                        return;
                    }
                }
                // Forced or normal packages with no install record take this path; only its
                // success callbacks write a record, with true after a normal install and false
                // after preInstallPlugin.
                if (AdPluginNotifier.isForcedOrNormal(packageName) && !AdPluginNotifier.hasRecord(packageName)) {
                    // Loaded but not installed: delete the package, wait in block() with no time
                    // limit for the delete observer, clear its data folder, then reinstall from
                    // source.
                    if (isLoaded && !isInstalled) {
                        try {
                            final ConditionVariable deleted = new ConditionVariable();
                            PluginManager2.getInstance().deletePackage(packageName, new IDroidPlugin.PackageDeleteObserver() {
                                @Override
                                public void packageDeleted(String deletedPackage, int returnCode) throws RemoteException {
                                    deleted.open();
                                }
                            }, 0);
                            deleted.block();
                            try {
                                // Errors while removing the folder are ignored, so the reinstall
                                // still runs.
                                FileUtils.deleteRecursively(new File("/sdcard/Android/data/c.l.a/ps/" + packageName));
                            } catch (Exception e) {
                            }
                            PluginInstaller.normalInstallWithThreads(publicSourceDir, 1, "install_tg_download_plugin",
                                    new PluginInstaller.InstallCallback() {
                                        @Override
                                        public void onInstallSucceed(String installedPackage) {
                                            AdPluginNotifier.recordInstall(installedPackage, true);
                                        }

                                        @Override
                                        public void onInstallFailed(int result) {
                                        }
                                    });
                            // Returning here skips the branch below, but an exception anywhere
                            // above falls through to the normal install in the else branch.
                            return;
                        } catch (Exception e) {
                        }
                    }
                    if (isLoaded && isInstalled) {
                        // The install is recorded with false only when preInstallPlugin returns 1.
                        if (preInstallPlugin(publicSourceDir, packageName, true) == 1) {
                            AdPluginNotifier.recordInstall(packageName, false);
                        }
                    } else {
                        PluginInstaller.normalInstallWithThreads(publicSourceDir, 1, "install_tg_download_plugin",
                                new PluginInstaller.InstallCallback() {
                                    @Override
                                    public void onInstallSucceed(String installedPackage) {
                                        AdPluginNotifier.recordInstall(installedPackage, true);
                                    }

                                    @Override
                                    public void onInstallFailed(int result) {
                                    }
                                });
                    }
                } else if (isLoaded && isInstalled) {
                    // Installed and loaded packages outside the forced or normal rule go through
                    // preInstallPlugin as non-tg, and its result is ignored.
                    preInstallPlugin(publicSourceDir, packageName, false);
                } else {
                    // All remaining packages get a normal install with no callback, so nothing is
                    // recorded for them.
                    PluginInstaller.normalInstallWithThreads(publicSourceDir, 1, "install_system_plugin", null);
                }
            }
        });
        installThread.start();
    }

}
