/*
 * Installs APKs into the plugin runtime held by PluginManager2 and reports each attempt to
 * EventTracker. installDoubleOpen works synchronously on a package already known to
 * InstalledPackages and returns a status code. normalInstall and normalInstallWithThreads parse an
 * APK file, hand it to PluginManager2.install, and deliver the outcome through InstallCallback
 * from the install observer. All three share the static installingPackages map: a package is
 * claimed before work starts and released when the attempt ends, which lets isInstalling and
 * hasInstallingPlugins report work in progress and turns away a second concurrent install of the
 * same package. startSystemInstaller instead hands the APK to an outside installer activity, and
 * LivemallInstallReceiver logs one package-added broadcast.
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一管理：插件的安装
 */
public class PluginInstaller {
    /**
     * 包解析失败
     */
    public static int ERROR_PARSE_FAILED = -1008611;
    /**
     * 已经安装过了
     */
    public static int ERROR_ALREADY_INSTALLED = -1008612;

    /**
     * Package names with an install in progress; only the keys matter, and every put in this class
     * stores the empty string. putIfAbsent lets one caller claim a package: when two threads
     * install the same package, the second gets a non-null result and backs off.
     */
    private static ConcurrentHashMap<String, String> installingPackages = new ConcurrentHashMap<String, String>();

    /**
     * Returned by installDoubleOpen when InstalledPackages has no PackageInfo for the package.
     */
    public static int ERROR_PACKAGE_NOT_FOUND = -1008613;
    /**
     * Returned by installDoubleOpen from its catch, after the in-progress mark is cleared.
     */
    public static int ERROR_EXCEPTION = -1008614;
    /**
     * Returned by installDoubleOpen when another install of the same package already holds the
     * mark in installingPackages.
     */
    public static int ERROR_INSTALLING = -1008615;

    /**
     * 分身安装(同步)
     * @param packageName
     */
    public static int installDoubleOpen(String packageName, boolean silent) {
        // Runs before any check, so the marker is recorded even for calls that end early.
        ProcessWaiter.markStart("doubleOpenInstallBlock", 0L);
        // Any exception from the checks, the lookup or the event calls is turned into
        // ERROR_EXCEPTION by the catch at the end.
        try {
            // Install only proceeds when isPluginInstalled(packageName) is false and getPackageInfo(packageName, 0) is null;
            // otherwise ERROR_ALREADY_INSTALLED is returned and nothing is tracked.
            if (!PluginManager2.getInstance().isPluginInstalled(packageName) && PluginManager2.getInstance().getPackageInfo(packageName, 0) == null) {

                // putIfAbsent returns null only for the caller that inserted the key, so a
                // concurrent second call returns here and leaves the first caller's mark in place.
                if (installingPackages.putIfAbsent(packageName, "") != null) {
                    return ERROR_INSTALLING;
                }
                PackageInfo packageInfo;
                // The package must be present in InstalledPackages; if it is not found, the
                // mark is cleared before the method returns.
                packageInfo = InstalledPackages.getInstance().getPackageInfo(packageName);
                if (packageInfo == null) {
                    installingPackages.remove(packageName);
                    return ERROR_PACKAGE_NOT_FOUND;
                }
                // The integer from getPluginFlags is compared with
                // PluginManager2.INSTALL_SUCCEEDED below, so it serves as the outcome. It is
                // obtained before the status-0 event, so that "started" event is sent only after
                // this call has returned.
                int result = PluginManager2.getInstance().getPluginFlags(packageName, 0);
                // versionName comes from the InstalledPackages entry and can be null, which
                // HashMap stores as is.
                String version = packageInfo.versionName;

                // All three b_install_plugin events differ by status: 0 for started, 1 for
                // succeeded, -1 for failed with error_code. Type "0" is used only here, because
                // the normal install methods map installType to "-1" or "1" to "7".
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("status", "0");
                param.put("type", "0");
                param.put("apk_package_name", packageName);
                param.put("plugin_version_name", version);
                EventTracker.onEvent("b_install_plugin", param);
                // Any result other than INSTALL_SUCCEEDED goes to default and is sent as text; for
                // example, a result of -3 becomes error_code "-3".
                switch (result) {
                    case PluginManager2.INSTALL_SUCCEEDED:
                        param = new HashMap<String, String>();
                        param.put("status", "1");
                        param.put("type", "0");
                        param.put("apk_package_name", packageName);
                        param.put("plugin_version_name", version);
                        EventTracker.onEvent("b_install_plugin", param);

                        // Called on success only; the earlier check already found no entry for the
                        // package in the plugin runtime.
                        AppMonitor.reportFreshInstallDouble(packageName);
                        break;
                    default:
                        param = new HashMap<String, String>();
                        param.put("status", "-1");
                        param.put("type", "0");
                        param.put("apk_package_name", packageName);
                        param.put("error_code", result + "");
                        param.put("plugin_version_name", version);
                        EventTracker.onEvent("b_install_plugin", param);
                        break;
                }
                // Cleared before the optional non-silent events, so isInstalling turns false as
                // soon as the outcome is known.
                installingPackages.remove(packageName);

                //非实时安装，做记录
                if (!silent) {
                    param = new HashMap<String, String>();
                    param.put("plugin_version_name", version);
                    param.put("double_packageName", packageName);
                    EventTracker.onEvent("install_double_open", param);
                    if (result == PluginManager2.INSTALL_SUCCEEDED) {
                        param = new HashMap<String, String>();
                        param.put("plugin_version_name", version);
                        param.put("double_packageName", packageName);
                        EventTracker.onEvent("install_double_open_success", param);
                    } else {
                        param = new HashMap<String, String>();
                        param.put("error_code", result + "");
                        param.put("plugin_version_name", version);
                        param.put("double_packageName", packageName);
                        EventTracker.onEvent("install_double_open_failed", param);
                    }
                }
                // Callers get getPluginFlags's code unchanged. The ERROR_ constants are returned only from the
                // early exits and from the catch below.
                return result;
            } else {
                return ERROR_ALREADY_INSTALLED;
            }

        } catch (Exception e) {
            // Clears the mark so a later call for this package is not refused with
            // ERROR_INSTALLING.
            installingPackages.remove(packageName);
            return ERROR_EXCEPTION;
        }
    }

    /**
     * Receives the outcome of normalInstall and normalInstallWithThreads. onInstallSucceed gets
     * the package name reported by the install observer. onInstallFailed gets either the
     * observer's status or ERROR_PARSE_FAILED.
     */
    public interface InstallCallback {
        public void onInstallSucceed(String packageName);

        public void onInstallFailed(int code);
    }

    /**
     * True from the moment an install claims the package until its outcome has been handled.
     */
    public static boolean isInstalling(String packageName) {
        return installingPackages.containsKey(packageName);
    }

    /**
     * True while any install started by this class's three install methods is still marked.
     */
    public static boolean hasInstallingPlugins() {
        return installingPackages.size() > 0;
    }

    /**
     * 普通安装(异步)
     *
     * @param apkPath
     * @param callback
     */
    public static void normalInstall(final String apkPath, final String installType, final InstallCallback callback) {
        ProcessWaiter.markStart("normalInstall", 0L);
        final PackageManager pm = AppBoxApplication.getAppContext().getPackageManager();
        // getPackageArchiveInfo reads the manifest of the file only to learn its name and version.
        // A null result, as for a missing or unparsable file, is reported as ERROR_PARSE_FAILED.
        final PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo == null) {
            if (callback != null) {
                callback.onInstallFailed(ERROR_PARSE_FAILED);
            }
            return;
        } else {
            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            final String nowInstallVersion = packageInfo.versionName;
            // The name comes from the archive, not from the caller, so two calls with different
            // paths to the same package share one mark.
            final String packageName = applicationInfo.packageName;
            // When the package is already being installed, this returns without calling the
            // callback, so the caller gets no outcome for this call.
            if (installingPackages.putIfAbsent(packageName, "") != null) {
                return;
            }

            // 区分install_type，用于打点
            String temptype = "-1";
            // For example, "install_cloud_plugin" gives type "3"; null or unlisted values keep
            // "-1", as TextUtils.equals accepts null.
            if (TextUtils.equals(installType, "install_system_plugin")) {
                temptype = "1";
            } else if (TextUtils.equals(installType, "install_download_plugin")) {
                temptype = "2";
            } else if (TextUtils.equals(installType, "install_cloud_plugin")) {
                temptype = "3";
            } else if (TextUtils.equals(installType, "install_tg_download_plugin")) {
                temptype = "4";
            } else if (TextUtils.equals(installType, "install_gdt_ad_plugin")) {
                temptype = "5";
            } else if (TextUtils.equals(installType, "install_ssp_ad_plugin")) {
                temptype = "6";
            } else if (TextUtils.equals(installType, "install_user_plugin")) {
                temptype = "7";
            }
            final String type = temptype;
            try {
                // Whether the plugin runtime already has an entry decides plugin_has_installed,
                // the fresh-install report and the flag passed to install: 2 when an entry exists,
                // else 0.
                PackageInfo oldInstall = PluginManager2.getInstance().getPackageInfo(packageName, 0);
                final boolean installed = oldInstall != null;

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("status", "0");
                param.put("type", type);
                param.put("apk_package_name", packageName);
                param.put("install_type", installType);
                EventTracker.onEvent("b_install_plugin", param);
                // The package was marked before the start event is sent. Every path (success,
                // failure and both catches) removes the mark.
                AppEventTimer.onInstallStart(packageName, System.currentTimeMillis());

                // This catch handles exceptions thrown by the install call itself; the outer catch
                // covers the lookup and the start events. Both give ERROR_PARSE_FAILED to the
                // callback after clearing the mark.
                try {
                    // The outcome arrives through the observer's onInstallFinished rather than a
                    // return value, and the mark stays set until then.
                    PluginManager2.getInstance().install(apkPath, new IDroidPlugin.InstallObserver() {
                        @Override
                        public void onInstallFinished(String installedPackage, int status) throws RemoteException {
                            // Only status 1 counts as success; any other value is logged as
                            // error_code and passed unchanged to onInstallFailed.
                            if (status == 1) {
                                // A finish time is recorded only on success, so a failed install
                                // leaves a start time with no finish.
                                AppEventTimer.onInstallFinish(packageName, System.currentTimeMillis());

                                HashMap<String, String> param = new HashMap<String, String>();
                                param.put("status", "1");
                                param.put("type", type);
                                param.put("plugin_version_name", nowInstallVersion);
                                param.put("apk_package_name", packageName);
                                param.put("plugin_has_installed", "" + installed);
                                param.put("install_type", installType);
                                EventTracker.onEvent("b_install_plugin", param);
                                // Cleared before the callback and clean-up, so a callback that
                                // starts another install of the same package is not refused.
                                installingPackages.remove(packageName);

                                // Packages starting with these two prefixes are left out of
                                // RecentAppCleaner.addRecent; the null check guards startsWith.
                                if (null != packageName && !packageName.startsWith("c.l.a") && !packageName.startsWith("com.zenbevel")) {
                                    RecentAppCleaner.addRecent(packageName);
                                }

                                if (callback != null) {
                                    // The callback gets installedPackage from the runtime, while
                                    // the records below use the name parsed from the archive.
                                    callback.onInstallSucceed(installedPackage);
                                }

                                // Each ad-related install type adds its own record, and at most
                                // one of these three checks matches a given installType.
                                if (StringUtils.isEqual(installType, "install_tg_download_plugin")) {
                                    AdPluginNotifier.recordInstall(packageName, true);
                                }
                                if (StringUtils.isEqual(installType, "install_gdt_ad_plugin")) {
                                    AdPluginNotifier.addGdtRecord(packageName);
                                }
                                if (StringUtils.isEqual(installType, "install_ssp_ad_plugin")) {
                                    AdPluginNotifier.addBaiduRecord(packageName);
                                }
                                //安装完成，需要删除掉apk
                                try {
                                    // The file is removed only on success; on failure it is kept,
                                    // and any error while deleting is ignored.
                                    File apk = new File(apkPath);
                                    if (apk.exists()) {
                                        apk.delete();
                                    }
                                } catch (Exception e) {
                                }

                                // The fresh-install report is sent only if getPackageInfo found no entry before
                                // this install.
                                if (!installed) {
                                    AppMonitor.reportFreshInstallIndie(packageName);
                                }

                            } else {
                                HashMap<String, String> param = new HashMap<String, String>();
                                param.put("status", "-1");
                                param.put("type", type);
                                param.put("error_code", status + "");
                                param.put("plugin_version_name", nowInstallVersion);
                                param.put("apk_package_name", packageName);
                                param.put("plugin_has_installed", "" + installed);
                                param.put("install_type", installType);
                                EventTracker.onEvent("b_install_plugin", param);

                                // On failure there is no file deletion, no recent entry, no ad
                                // record and no fresh-install report.
                                installingPackages.remove(packageName);
                                if (callback != null) {
                                    callback.onInstallFailed(status);
                                }
                            }

                        }
                    }, installed ? 2 : 0);
                } catch (Exception e) {
                    installingPackages.remove(packageName);
                    if (callback != null) {
                        callback.onInstallFailed(ERROR_PARSE_FAILED);
                    }
                }
            } catch (Exception e) {
                installingPackages.remove(packageName);
                if (callback != null) {
                    callback.onInstallFailed(ERROR_PARSE_FAILED);
                }
            }
        }
    }

    /**
     * Same flow as normalInstall, but threads is passed through to install and each outcome is also sent
     * to StatisticsReporter. install_user_plugin is not mapped here, so it reports type "-1".
     */
    public static void normalInstallWithThreads(final String apkPath, final int threads, final String installType, final InstallCallback callback) {
        ProcessWaiter.markStart("normalInstallWithThreads", 0L);
        final PackageManager pm = AppBoxApplication.getAppContext().getPackageManager();
        final PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo == null) {
            if (callback != null) {
                callback.onInstallFailed(ERROR_PARSE_FAILED);
            }
            return;
        } else {
            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            final String nowInstallVersion = packageInfo.versionName;
            final String packageName = applicationInfo.packageName;
            // As in normalInstall, a package already being installed ends the call without any
            // callback.
            if (installingPackages.putIfAbsent(packageName, "") != null) {
                return;
            }

            // 区分install_type，用于打点
            String temptype = "-1";
            if (TextUtils.equals(installType, "install_system_plugin")) {
                temptype = "1";
            } else if (TextUtils.equals(installType, "install_download_plugin")) {
                temptype = "2";
            } else if (TextUtils.equals(installType, "install_cloud_plugin")) {
                temptype = "3";
            } else if (TextUtils.equals(installType, "install_tg_download_plugin")) {
                temptype = "4";
            } else if (TextUtils.equals(installType, "install_gdt_ad_plugin")) {
                temptype = "5";
            } else if (TextUtils.equals(installType, "install_ssp_ad_plugin")) {
                temptype = "6";
            }
            final String type = temptype;
            try {
                PackageInfo oldInstall = PluginManager2.getInstance().getPackageInfo(packageName, 0);
                final boolean installed = oldInstall != null;

                // The raw installType is used as the StatisticsReporter event name, and outcomes
                // append "_success" or "_failed", for example install_cloud_plugin_success.
                StatisticsReporter.onEvent(installType, packageName);

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("status", "0");
                param.put("type", type);
                param.put("apk_package_name", packageName);
                // Unlike normalInstall, this start event has no install_type field, and no
                // AppEventTimer start or finish is recorded.
                EventTracker.onEvent("b_install_plugin", param);
                try {
                    // threads is handed on unchanged as an extra argument after the same flag of 2
                    // or 0.
                    PluginManager2.getInstance().install(apkPath, new IDroidPlugin.InstallObserver() {
                        @Override
                        public void onInstallFinished(String installedPackage, int status) throws RemoteException {
                            if (status == 1) {
                                // The mark is removed first here, before the statistics events and
                                // the callback.
                                installingPackages.remove(packageName);

                                HashMap<String, String> param = new HashMap<String, String>();
                                param.put("plugin_version_name", nowInstallVersion);
                                param.put("plugin_has_installed", "" + installed);
                                StatisticsReporter.onEvent(installType + "_success", packageName, "", param);

                                param = new HashMap<String, String>();
                                param.put("status", "1");
                                param.put("type", type);
                                param.put("plugin_version_name", nowInstallVersion);
                                param.put("apk_package_name", packageName);
                                // This path adds no RecentAppCleaner entry and sends no
                                // fresh-install report.
                                EventTracker.onEvent("b_install_plugin", param);

                                if (callback != null) {
                                    callback.onInstallSucceed(installedPackage);
                                }

                                if (StringUtils.isEqual(installType, "install_tg_download_plugin")) {
                                    AdPluginNotifier.recordInstall(packageName, true);
                                }
                                if (StringUtils.isEqual(installType, "install_gdt_ad_plugin")) {
                                    AdPluginNotifier.addGdtRecord(packageName);
                                }
                                if (StringUtils.isEqual(installType, "install_ssp_ad_plugin")) {
                                    AdPluginNotifier.addBaiduRecord(packageName);
                                }

                                //安装完成，需要删除掉apk
                                try {
                                    File apk = new File(apkPath);
                                    if (apk.exists()) {
                                        apk.delete();
                                    }
                                } catch (Exception e) {
                                }

                            } else {
                                // The failure is reported twice, once to StatisticsReporter and
                                // once to EventTracker, both with the status as error_code.
                                installingPackages.remove(packageName);
                                HashMap<String, String> param = new HashMap<String, String>();
                                param.put("error_code", status + "");
                                param.put("plugin_version_name", nowInstallVersion);
                                param.put("plugin_has_installed", "" + installed);
                                StatisticsReporter.onEvent(installType + "_failed", packageName, "", param);

                                param = new HashMap<String, String>();
                                param.put("status", "-1");
                                param.put("type", type);
                                param.put("error_code", status + "");
                                param.put("plugin_version_name", nowInstallVersion);
                                param.put("apk_package_name", packageName);
                                EventTracker.onEvent("b_install_plugin", param);

                                if (callback != null) {
                                    callback.onInstallFailed(status);
                                }
                            }

                        }
                    }, installed ? 2 : 0, threads);
                } catch (Exception e) {
                    installingPackages.remove(packageName);
                    if (callback != null) {
                        callback.onInstallFailed(ERROR_PARSE_FAILED);
                    }
                }
            } catch (Exception e) {
                installingPackages.remove(packageName);
                if (callback != null) {
                    callback.onInstallFailed(ERROR_PARSE_FAILED);
                }
            }
        }
    }

    /**
     * 通过系统的方式安装apk
     */
    public static void startSystemInstaller(Context context, String apkPath) {
        File file = new File(apkPath);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(AppBoxApplication.getHostContext(), StoragePaths.AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        // Attaches a fixed extra keyed under the droidplugin package name; nothing in this class
        // reads it back.
        intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");

        // Candidate activities come from the PluginManager2 package manager, and the same list is
        // scanned by both passes below.
        List<ResolveInfo> resolveInfos = PluginManager2.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        try {
            // ResolveInfo exposes no public field for this, so the field named system is read by
            // reflection. If it cannot be found, the outer catch skips this pass and leaves target
            // selection to the second pass.
            Field systemAppField = ResolveInfo.class.getDeclaredField("system");
            systemAppField.setAccessible(true);
            for (ResolveInfo resolveInfo : resolveInfos) {
                boolean isSystemProperty = false;
                try {
                    // An IllegalAccessException leaves this entry counted as non-system.
                    isSystemProperty = (Boolean) systemAppField.get(resolveInfo);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // The first entry flagged system fixes both package and component, so the intent
                // goes straight to that activity.
                if (isSystemProperty) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    break;
                }
            }
        } catch (Exception e) {
        }

        try {
            // Runs only when no system entry was chosen, and takes the first activity outside the
            // host's own package.
            if (null == intent.getPackage()) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (!resolveInfo.activityInfo.packageName.equals(AppBoxApplication.getHostContext().getPackageName())) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // If neither pass chose a target, the implicit intent is started as is; with no matching
        // activity, startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    /**
     * Acts only on ACTION_PACKAGE_ADDED for one fixed package name and sends b_livemall_install
     * with no parameters.
     */
    public static class LivemallInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Expects a non-null data Uri, as package broadcasts carry a package: Uri whose
            // scheme-specific part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && Objects.equals(packageName, "com.appbox.livemall")) {
                //livemall 安装成功
                EventTracker.onEvent("b_livemall_install", null);
            }
        }

    }
}
