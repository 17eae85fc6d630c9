/*
 * Holds static helpers that open a Youku video through its plugin, or fetch the plugin when it is
 * absent, and report tracking events built from a VideoInfo. openYoukuVideo asks PluginManager2
 * whether the package is installed, then either launches it by deeplink and logs a launch event,
 * or starts the APK download and opens the download screen. reportOpenVideo and
 * reportVideoGroupStart both pass through reportEvent, which adds a common set of VideoInfo keys
 * before sending through EventTracker.
 */
package IxdaLor;

import android.content.Context;
import android.os.RemoteException;

import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.video.youkuvideo.YoukuVideoStartPluginActivity;
import c.l.a.views.ApkDownloadManagerActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoukuVideoUtils {

    /**
     * Follows the same install, launch and download flow as YoukuShowLauncher.playShow, but takes
     * its fields from VideoInfo.
     */
    public static void openYoukuVideo(Context context, VideoInfo videoInfo) {
        boolean installed = false;
        String packageName = "";
        // If isInstalled throws a RemoteException, installed stays false and the download branch
        // runs with whatever packageName was read before the failure.
        try {
            packageName = videoInfo.getPackageName();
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
            // A package reported as installed but missing from this list, or a null list after a
            // RemoteException, is launched through YoukuVideoStartPluginActivity with the package
            // name.
            if (installedPackages != null && installedPackages.contains(packageName)) {
                PluginLaunchManager.startByProtocol(context,
                        "deeplink",
                        videoInfo.getLUrlAndroid());
            } else {
                YoukuVideoStartPluginActivity.startPlugin(context,
                        "deeplink",
                        videoInfo.getLUrlAndroid(), packageName);
            }
            HashMap<String, String> params = StatParamsBuilder.buildStatParams("m_feed_entertainment_source",
                    "p_plugin", null, "i_entertainment_confirm", null);
            params.put("plugin_package_name", videoInfo.getPackageName());
            params.put("source", videoInfo.getFromType());
            params.put("video_type_name", videoInfo.getSourceName());
            String fromClick;
            // A "movie" title gives "feed,feed_hotMovie". A title of "news" gives
            // "feed,feed_news".
            if ("movie".equals(videoInfo.getVideoTitle())) {
                fromClick = "feed" + ",feed_" + "hotMovie";
            } else {
                fromClick = "feed" + ",feed_" + videoInfo.getVideoTitle();
            }
            params.put("local_click_from", fromClick);
            params.put("feed_id", videoInfo.getId());
            EventTracker.onEvent("u_click_start_launch_plugin", params);
        } else {
            // Not install
            String fileName = packageName + ".apk";
            // The download uses the package name as its key, and the saved file name is that same
            // name with ".apk" appended.
            DownloadManager.getInstance().downloadFile(
                    context, videoInfo.getPackageName(),
                    context.getString(R.string.youku_tips),
                    videoInfo.getAndroidUrl(), fileName, false);
            // The deeplink URL is handed to the download screen along with the package name.
            ApkDownloadManagerActivity.startDownalodActivity(
                    context, false, packageName,
                    context.getString(R.string.youku_tips),
                    SuperApk.pluginIconUrl(packageName),
                    false, 0.0, videoInfo.getLUrlAndroid());
        }
    }

    public static void reportOpenVideo(VideoInfo videoInfo) {
        // Null videoInfo sends nothing. Otherwise only the common keys from reportEvent are sent,
        // because no extra map is given.
        if (videoInfo == null) {
            return;
        }
        reportEvent("u_click_open_youku_video", videoInfo, null);
    }

    /**
     * Writes into the caller's map when one is given, overwriting any of these keys it already
     * holds. Null videoInfo sends nothing.
     */
    public static void reportEvent(String event, VideoInfo videoInfo, Map<String, String> extra) {
        if (videoInfo == null) {
            return;
        }
        // A new map is created only when the caller passes none, so a caller's map comes back
        // holding the added keys.
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("_id", videoInfo.getId());
        extra.put("video_type", videoInfo.getVideoTitle());
        extra.put("source", videoInfo.getFromType());
        extra.put("title", videoInfo.getTitle());
        extra.put("video_type_name", videoInfo.getSourceName());
        // The duration is multiplied as minutes into milliseconds and written as a double. 1.5
        // becomes "90000.0" and 2 becomes "120000.0".
        extra.put("duration", "" + videoInfo.getDuration() * 60.0 * 1000.0);
        EventTracker.onEvent(event, extra);
    }

    public static void reportVideoGroupStart(VideoInfo videoInfo, boolean supportRobustShow) {
        if (videoInfo == null) {
            return;
        }
        // A fresh map is used here, so reportEvent writes its common keys next to showPositive in
        // one event.
        Map<String, String> extra = new HashMap<>();
        // Sent as the string "true" or "false".
        extra.put("showPositive", supportRobustShow + "");
        reportEvent("u_youku_video_group_start", videoInfo, extra);
    }

}
