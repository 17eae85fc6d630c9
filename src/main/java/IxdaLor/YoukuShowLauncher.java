/*
 * Opens a show through a plugin when its package is installed, and otherwise starts downloading
 * that package. playShow asks PluginManager2 whether the show's package is installed. If it is,
 * playShow launches the show's Android link as a deeplink, either directly or through a start
 * activity, and records a click event. If it is not, playShow queues an APK download and opens the
 * download-manager screen with the same link.
 */
package IxdaLor;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import c.l.a.model.SuperApk;
import c.l.a.video.youkuvideo.YoukuData;
import c.l.a.video.youkuvideo.YoukuVideoStartPluginActivity;
import c.l.a.views.ApkDownloadManagerActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 优酷剧集 launch
 */
public class YoukuShowLauncher {

    public static void playShow(Context context, YoukuData data) {
        // A RemoteException from the plugin manager leaves installed false, so the show falls
        // through to the download branch.
        boolean installed = false;
        String packageName = "";
        try {
            packageName = data.getShow().getPackage_name();
            installed = PluginManager2.getInstance()
                    .isInstalled(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (installed) {
            List<String> installedPackages = null;
            try {
                installedPackages = PluginManager2.getInstance()
                        .getInstalledPackages();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The check against the installed-package list picks the launch path. A listed package
            // is opened through startByProtocol; otherwise YoukuVideoStartPluginActivity also
            // receives the package name.
            if (installedPackages != null && installedPackages.contains(packageName)) {
                PluginLaunchManager.startByProtocol(context,
                        "deeplink",
                        data.getShow().getL_url_android());
            } else {
                YoukuVideoStartPluginActivity.startPlugin(context,
                        "deeplink",
                        data.getShow().getL_url_android(), packageName);
            }
            HashMap<String, String> params = StatParamsBuilder.buildStatParams("m_feed_entertainment_source",
                    "p_plugin", null, "i_entertainment_confirm", null);
            params.put("plugin_package_name", data.getShow().getPackage_name());
            // An empty source is reported as youku_video.
            params.put("source", TextUtils.isEmpty(data.getSource()) ? "youku_video" : data.getSource());
            params.put("local_click_from", "youku_video");
            EventTracker.onEvent("u_click_start_launch_plugin", params);
        } else {
            // Not install
            String fileName = packageName + ".apk";
            DownloadManager.getInstance().downloadFile(
                    context, data.getShow().getPackage_name(),
                    "优酷",
                    data.getShow().getAndroid_url(), fileName, false);
            ApkDownloadManagerActivity.startDownalodActivity(
                    context, false, packageName,
                    "优酷",
                    SuperApk.pluginIconUrl(packageName),
                    false, 0.0, data.getShow().getL_url_android());
        }

    }
}
