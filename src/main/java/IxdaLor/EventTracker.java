package IxdaLor;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.views.AppBoxHomeActivity;

import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static tracking facade: in the "c.l.a" process events go to BoxTracker directly (and, when
 * sampled, to TCAgent); any other process forwards them through ApkContentProvider.
 */
public class EventTracker {
    /**
     * Maps a plugin package name to the last local_click_from recorded for it by onEvent; read by
     * onPagePause. Always accessed under lock.
     */
    private static HashMap<String, String> pluginSources = new HashMap<>();
    private static Object lock = new Object();

    public static void setPluginSource(String pkg, String source) {
        synchronized (lock) {
            pluginSources.put(pkg, source);
        }
    }

    /**
     * A package never recorded yields "undefined", so pause events still carry a local_click_from
     * value.
     */
    public static String getPluginSource(String pkg) {
        synchronized (lock) {
            if (pluginSources.containsKey(pkg)) {
                return pluginSources.get(pkg);
            }
            return "undefined";
        }
    }

    /**
     * Defaults to TCAgent upload with proportion 1.0, meaning every event is also sent there.
     */
    public static void onEvent(String eventName, Map<String, String> parameters) {
        onEvent(eventName, parameters, true, 1.0);
    }

    public static void onLabelEvent(String eventName, String label, Map<String, String> parameters) {
        StatisticsReporter.onLabelEvent(eventName, label, parameters);
    }

    public static void onEvent(String eventName, Map<String, String> parameters, boolean needTdUpload) {
        onEvent(eventName, parameters, needTdUpload, 1.0);
    }

    /**
     * tdUploadProportion is the chance in [0, 1] that the event also goes to TCAgent. Every
     * exception is caught and printed, so tracking never throws into the caller.
     */
    public static void onEvent(String eventName, Map<String, String> parameters, boolean needTdUpload, double tdUploadProportion) {
        try {
            if (parameters == null) {
                parameters = new HashMap<>();
            }

            // The process name decides between reporting directly and forwarding across processes.
            String processName = PluginManager2.getInstance().getProcessName();

            // ad slot and ad fill events are only sampled
            if (needTdUpload) {
                if ((!TextUtils.isEmpty(eventName) && eventName.startsWith("ad_slot_"))
                        || eventName.startsWith("ad_fill_")) {
                    // Overrides whatever proportion the caller passed: about one in ten of these
                    // events reaches TCAgent.
                    tdUploadProportion = 0.1;
                }
            }

            // The coefficient is the inverse of the sampling rate with two decimals, e.g. 0.1
            // gives "10.00" and 1.0 gives "1.00". It stays empty for proportion 0 instead of
            // formatting an infinite value.
            String coefficient = "";
            if (tdUploadProportion != 0) {
                coefficient = String.format("%.2f", 1 / tdUploadProportion);
            }

            if (TextUtils.equals("c.l.a", processName)) {
                // Remembers the click source for a plugin package so a later onPagePause can
                // report it; the host package "c.l.a" itself is excluded.
                if (parameters.containsKey("local_click_from")) {
                    if (parameters.containsKey("plugin_package_name")) {
                        String pkg = parameters.get("plugin_package_name");
                        if (StringUtils.isNotBlank(pkg) && !TextUtils.equals("c.l.a", pkg)) {
                            setPluginSource(pkg, parameters.get("local_click_from"));
                            parameters.put("tg_i", AdPluginNotifier.getRecordId(pkg) + "");
                            parameters.put("tg_id", AdPluginNotifier.getChannel(pkg));
                            parameters.put("tg_sta", (InstalledPackages.getInstance().getPackageInfo(pkg) != null ? true : false) + "");
                        }
                    }
                }

                // Math.random() is in [0, 1), so a proportion of 1.0 always uploads and 0 never
                // does.
                if (needTdUpload && Math.random() < tdUploadProportion) {
                    // A copy, so removing uuid and unitId here does not strip them from what
                    // BoxTracker receives.
                    HashMap<String, String> unitEventMap = new HashMap<>();
                    unitEventMap.putAll(parameters);

                    if (AdSlotChecker.getInstance().isAdSlot(eventName)) {
                        unitEventMap.remove("uuid");
                        unitEventMap.remove("unitId");
                    }

                    // Sent before the user fields below are added, so TCAgent never receives
                    // is_travel, user_id, gender or time_p.
                    TCAgent.onEvent(AppBoxApplication.getHostContext(), eventName, coefficient, new HashMap(unitEventMap));
                }

                // These puts modify the caller's map when one was passed in.
                parameters.put("is_travel", UserManager.getInstance().getTravelFlag());
                parameters.put("user_id", UserManager.getInstance().getUserId());
                parameters.put("gender", UserManager.getInstance().getGender());
                parameters.put("time_p", getElapsedTime() + "");
                BoxTracker.onEvent(eventName, parameters);
            } else {
                // other processes hand the event to the main process through the content provider
                Bundle bundle = new Bundle();
                bundle.putString("type", "onEvent");
                bundle.putString("event_name", eventName);
                bundle.putString("event_name", eventName);
                bundle.putBoolean("need_td_upload", needTdUpload);
                bundle.putDouble("td_upload_proportion", tdUploadProportion);
                bundle.putString("coefficient", coefficient);

                // Parameters share the bundle with the control keys above, so a parameter with the
                // same name as one of them replaces it.
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "box_tracker_cross_process", null, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always forwarded through the content provider, even from the main process. The incoming
     * bundle is copied, so the caller's bundle is left unchanged, and TCAgent upload is off.
     */
    public static void onCoreEvent(Bundle bundleData) {
        try {
            Bundle bundle = new Bundle(bundleData);
            bundle.putString("type", "onCoreEvent");
            bundle.putString("event_name", "droidplugin_core_report");
            bundle.putBoolean("need_td_upload", false);

            ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "box_tracker_cross_process", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPageResume(String pageId, Map<String, String> parameters) {
        try {
            if (parameters == null) {
                parameters = new HashMap<>();
            }
            String processName = PluginManager2.getInstance().getProcessName();
            if (TextUtils.equals("c.l.a", processName)) {
                parameters.put("is_travel", UserManager.getInstance().getTravelFlag());
                parameters.put("user_id", UserManager.getInstance().getUserId());
                parameters.put("gender", UserManager.getInstance().getGender());
                parameters.put("time_p", getElapsedTime() + "");
                BoxTracker.onPageResume(pageId, parameters);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("pageId", pageId);
                bundle.putString("type", "pageResume");
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "box_tracker_cross_process", null, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPagePause(String pageId, Map<String, String> parameters) {
        try {
            if (parameters == null) {
                parameters = new HashMap<>();
            }
            String processName = PluginManager2.getInstance().getProcessName();
            if (TextUtils.equals("c.l.a", processName)) {
                // Only pause events get local_click_from filled in, from the source that onEvent
                // recorded, or "undefined".
                if (parameters.containsKey("plugin_package_name")) {
                    String pluginPkgName = parameters.get("plugin_package_name");
                    parameters.put("local_click_from", getPluginSource(pluginPkgName));

                    if (StringUtils.isNotBlank(pluginPkgName) && !TextUtils.equals("c.l.a", pluginPkgName)) {
                        parameters.put("tg_i", AdPluginNotifier.getRecordId(pluginPkgName) + "");
                        parameters.put("tg_id", AdPluginNotifier.getRecordChannel(pluginPkgName));
                        parameters.put("tg_sta", (InstalledPackages.getInstance().getPackageInfo(pluginPkgName) != null) + "");
                    }
                }
                parameters.put("is_travel", UserManager.getInstance().getTravelFlag());
                parameters.put("user_id", UserManager.getInstance().getUserId());
                parameters.put("gender", UserManager.getInstance().getGender());
                parameters.put("time_p", getElapsedTime() + "");
                BoxTracker.onPagePause(parameters);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("pageId", pageId);
                bundle.putString("type", "pagePause");
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "box_tracker_cross_process", null, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds since AppBoxHomeActivity.startTime, reported as time_p.
     */
    public static long getElapsedTime() {
        return System.currentTimeMillis() - AppBoxHomeActivity.startTime;
    }
}
