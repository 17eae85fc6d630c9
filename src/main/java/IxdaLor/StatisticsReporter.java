package IxdaLor;

import java.util.HashMap;
import java.util.Map;

/**
 * Events about a package (the host "c.l.a" or a plugin), sent through EventTracker. Activity
 * pause events also record the traffic used since the resume.
 */
public class StatisticsReporter {

    public static void onEvent(String eventName, String packageName) {
        onEvent(eventName, packageName, null, null);
    }

    public static void onEvent(String eventName, String packageName, String label) {
        onEvent(eventName, packageName, label, null);
    }

    public static void onEvent(String eventName, String packageName, String label, Map<String, String> extra) {
        Map<String, String> params = buildParams(packageName, label, extra);
        long trafficBytes = TrafficStatsHelper.onEvent(eventName, packageName, label, extra);
        if (trafficBytes > 0) {
            params.put("traffic", String.valueOf(trafficBytes));
        }
        EventTracker.onEvent(eventName, params);
    }

    public static void onLabelEvent(String eventName, String label, Map<String, String> extra) {
        onEvent(eventName, "c.l.a", label, extra);
    }

    /**
     * Goes to our own tracker only, not to TalkingData.
     */
    public static void onOurEvent(String eventName, String packageName, String label, Map<String, String> extra) {
        EventTracker.onEvent(eventName, buildParams(packageName, label, extra), false);
    }

    public static void onCoreEvent(String eventName, String packageName, String label, Map<String, String> extra) {
        onOurEvent(eventName, packageName, label, extra);
    }

    public static void reportAlive(String packageName, String isWifi, String deviceId, String underProxy) {
        Map<String, String> params = new HashMap<>();
        params.put("wifi", isWifi);
        params.put("device_id", deviceId);
        params.put("under_proxy", underProxy);
        onOurEvent("host_alive", packageName, null, params);
    }

    public static void reportPluginCrash(String packageName, String exceptionClassName, String exceptionMessage, String processName) {
        Map<String, String> params = new HashMap<>();
        params.put("exception_class_name", exceptionClassName);
        params.put("exception_message", exceptionMessage);
        params.put("process_name", processName);
        onOurEvent("plugin_crash", packageName, exceptionClassName, params);
    }

    public static void reportTraffic() {
        Map<String, String> params = new HashMap<>();
        params.put("wx_traffic_kb", String.valueOf(TrafficStatsHelper.getPluginTraffic("com.tencent.mm")));
        onOurEvent("plugin_traffic", "c.l.a", null, params);
    }

    private static Map<String, String> buildParams(String packageName, String label, Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        if (packageName != null) {
            params.put("plugin_package_name", packageName);
        }
        if (label != null) {
            params.put("label", label);
        }
        return params;
    }
}
