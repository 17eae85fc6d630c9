/*
 * Starts sandboxed plugin apps and reports each launch step to a statistics content provider.
 * launchPlugin opens an installed plugin through a proxy activity or starts its download, and
 * startByProtocol opens a page by deeplink or intent URI. bindPluginProcess binds a plugin's
 * launch activity on a background thread and records per-package progress in launchStatus.
 * Progress is read through isLaunchFinished and reported to a listener registered with
 * setLaunchListener. The status and listener maps are static, so every caller shares them.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import c.l.a.model.SuperApk;

import java.util.HashMap;

public class PluginLaunchManager {
    private static PluginLaunchManager instance = null;
    /**
     * Maps a package name to whether its bind has ended: false while the worker runs, true after
     * success, failure or exception.
     */
    private static HashMap<String, Boolean> launchStatus = new HashMap<String, Boolean>();
    /**
     * Holds at most one listener per package; a later put for the same package replaces the
     * earlier one.
     */
    private static HashMap<String, LaunchListener> launchListeners = new HashMap<String, LaunchListener>();

    public static interface LaunchListener {
        void onLaunchSucceed(String content);
        void onLaunchFailed(String content);
    }

    private PluginLaunchManager() {

    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static PluginLaunchManager getInstance() {
        if (instance == null) {
            instance = new PluginLaunchManager();
        }

        return instance;
    }
    /**
     * Records statistics only for a package that is not yet a plugin; an installed plugin sends
     * nothing. The version name comes from the host system's copy of the package.
     */
    public void reportDoubleOpen(Context ctx,String packageName){

        try{
            // When the plugin service is not running yet, the wait timeout for the plugin manager
            // is set to 60 * 1000 = 60000 ms, one minute.
            if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                PluginManager2.getInstance().setWaitTimeout(60 * 1000);
            }
            PackageInfo existInfo = null;
            existInfo = PluginManager2.getInstance().getPluginPackageInfo(packageName,0);
            if(existInfo == null){
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
                String versionName = packageInfo.versionName;
                Bundle bundle = new Bundle();
                bundle.putString("action", "install_double_open");
                bundle.putString("packageName", packageName);
                bundle.putString("plugin_version_name", versionName);
                ctx.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_statistics", null, bundle);
                // The flags are compared with INSTALL_SUCCEEDED to choose the success report; any
                // other value is sent as error_code in the failure report.
                int ret = PluginManager2.getInstance().getPluginFlags(packageName,0);
                if(ret == PluginManager2.INSTALL_SUCCEEDED){
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("action", "install_double_open_success");
                    resultBundle.putString("packageName", packageName);
                    resultBundle.putString("plugin_version_name", versionName);
                    ctx.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_statistics", null, resultBundle);
                }else{
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("action", "install_double_open_failed");
                    resultBundle.putString("packageName", packageName);
                    resultBundle.putString("plugin_version_name", versionName);
                    resultBundle.putString("error_code", ret + "");
                    ctx.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_statistics", null, resultBundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void bindPluginProcess(final Context ap,
                          final String packageName, final String publicSourceDir,final boolean isFeed) {
        // Replacing the map drops the status of every earlier package, so isLaunchFinished returns
        // false for them after this call.
        launchStatus = new HashMap<String, Boolean>();
        // This removal runs before the thread starts, so a listener set before this call is
        // discarded; call setLaunchListener afterwards for it to receive the result.
        if(launchListeners.containsKey(packageName))
            launchListeners.remove(packageName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Marking the package false first lets isLaunchFinished report false until one of
                // the three outcome branches sets it true.
                launchStatus.put(packageName, false);
                try {
                    Intent intent = ap.getPackageManager().getLaunchIntentForPackage(packageName);
                    ActivityInfo aInfo = intent.resolveActivityInfo(ap.getPackageManager(), 0);
                    if (!PluginManager2.getInstance().isPluginServiceRunning()) {
                        PluginManager2.getInstance().setWaitTimeout(60 * 1000);
                    }

                    PackageInfo taginfo = null;
                    // A failed plugin lookup is treated like a missing plugin instead of ending
                    // the launch.
                    try{
                        taginfo = PluginManager2.getInstance().getPluginPackageInfo(packageName,0);
                    }catch(Exception e){
                    }
                    // The double-open report runs only for a package that is not yet a plugin and
                    // only when a source directory was given.
                    if(taginfo == null&&publicSourceDir!=null){
                        reportDoubleOpen(ap,packageName);
                    }

                    long start = System.currentTimeMillis();
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "bind_app_start");
                    bundle.putString("packageName", packageName);
                    bundle.putBoolean("isfeed",isFeed);
                    ap.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_statistics", null, bundle);
                    // Duration measures the start report plus the getActivityPriority call; for
                    // example, a start of 1000 and an end of 1250 give "1250 - 1000", which is
                    // "250".
                    int pid = PluginManager2.getInstance().getActivityPriority(aInfo);
                    String diff = (System.currentTimeMillis() - start) + "";
                    // A package the manager already holds is sent as a preinstall action to the
                    // core_process_action method, not as a statistic.
                    if (PluginManager2.getInstance().hasPlugin(packageName)) {
                        Bundle preinstallBundle = new Bundle();
                        preinstallBundle.putString("action", "add_preinstall");
                        preinstallBundle.putString("packageName", packageName);
                        preinstallBundle.putString("publicSourceDir", publicSourceDir);
                        preinstallBundle.putBoolean("special", false);
                        ap.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_action", null, preinstallBundle);
                    }

                    // A non-negative result counts as a successful bind; a negative one takes the
                    // failure branch.
                    if (pid >= 0) {
                        Bundle resultBundle = new Bundle();
                        resultBundle.putString("action", "bind_app_finish");
                        resultBundle.putString("packageName", packageName);
                        resultBundle.putString("duration", diff);
                        resultBundle.putBoolean("isfeed",isFeed);
                        ap.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_statistics", null, resultBundle);

                        if(launchListeners.containsKey(packageName))
                            launchListeners.get(packageName).onLaunchSucceed(packageName);
                        launchStatus.put(packageName, true);
                    } else {
                        Bundle resultBundle = new Bundle();
                        resultBundle.putString("action", "bind_app_fail");
                        resultBundle.putString("packageName", packageName);
                        resultBundle.putString("duration", diff);
                        resultBundle.putBoolean("isfeed",isFeed);
                        ap.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_statistics", null, resultBundle);

                        if(launchListeners.containsKey(packageName))
                            launchListeners.get(packageName).onLaunchFailed(packageName);
                        launchStatus.put(packageName, true);
                    }
                } catch (Throwable e) {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("action", "bind_app_exception");
                    resultBundle.putString("packageName", packageName);
                    resultBundle.putString("exception_class", e.getClass().toString());
                    resultBundle.putString("exception_msg", e.getMessage());
                    resultBundle.putBoolean("isfeed",isFeed);
                    ap.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "core_process_statistics", null, resultBundle);

                    if(launchListeners.containsKey(packageName))
                        launchListeners.get(packageName).onLaunchFailed(packageName);
                    launchStatus.put(packageName, true);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts an installed plugin through the loading screen (ProxyActivity); an app not yet in the
     * box is downloaded and imported, as the apps grid does.
     */
    public static void launchPlugin(Context ctx, String packageName, String appName, String iconUrl, String downloadUrl,
                                    String tgId, String tgMode, String shortcutUrl, String from, int position, double fileSize) {
        PackageInfo info = PluginManager2.getInstance().getPluginPackageInfo(packageName, 0);
        if (info != null) {
            Intent intent = new Intent("core.proxyactivity");
            // Limiting the intent to this app's package means only its own activity for the
            // core.proxyactivity action can receive it.
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("packageName", packageName);
            intent.putExtra("publicSourceDir", info.applicationInfo.publicSourceDir);
            intent.putExtra("img_url", iconUrl);
            intent.putExtra("appName", appName);
            // A context that is not an Activity has no task to start in, so the new-task flag is
            // needed there.
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            AppInstallTracker.getInstance().startDownload(packageName, downloadUrl, System.currentTimeMillis() + ".apk", from, true);
        }
    }

    /**
     * Passes the SuperApk fields to launchPlugin; the icon falls back to the default URL that the
     * model supplies.
     */
    public static void launchByType(Context ctx, SuperApk apk, String from, int position) {
        launchPlugin(ctx, apk.getPackageName(), apk.getAppName(), apk.getIconUrlOrDefault(), apk.getApkUrl(), apk.getTgId(),
                apk.getTgMode(), apk.getShortcutUrl(), from, position, apk.getFileSize());
    }

    /**
     * Opens a plugin's page: "deeplink" views the uri, any other protocol gives the uri as an
     * intent: uri.
     */
    public static void startByProtocol(Context ctx, String protocol, String uri) {
        // A bad intent URI or an activity that cannot be found is printed and dropped, so the
        // caller gets no error.
        try {
            Intent intent = "deeplink".equals(protocol)
                    ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    : Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLaunchListener(String pkg, LaunchListener listener) {
        launchListeners.put(pkg, listener);
    }

    /**
     * Returns false both for an unknown package and for a bind still running; only a finished bind
     * in the current map gives true.
     */
    public boolean isLaunchFinished(String pkg) {
        synchronized (launchStatus) {
            boolean ret = false;

            if (launchStatus.containsKey(pkg)) {
                ret = launchStatus.get(pkg).booleanValue();
            }

            return ret;
        }
    }
}
