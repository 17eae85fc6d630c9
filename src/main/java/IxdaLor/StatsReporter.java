package IxdaLor;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics events of the app's screens and installs, sent through EventTracker. The package or
 * label an event concerns and its extra value travel as parameters.
 */
public class StatsReporter {

    public static void report(String eventName, String packageName, String extra) {
        reportWithData(eventName, packageName, extra, null);
    }

    public static void reportWithData(String eventName, String packageName, String extra, Map<String, String> data) {
        Map<String, String> params = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        params.put("package_name", packageName);
        if (extra != null && !extra.isEmpty()) {
            params.put("extra", extra);
        }
        EventTracker.onEvent(eventName, params);
    }

    /**
     * Counts one event of the package, with a message as its extra value.
     */
    public static void reportCrashWithMessage(String eventName, String packageName, String message) {
        reportWithData(eventName, packageName, message, null);
    }

    /**
     * Counts one event of the package, with no other value.
     */
    public static void reportCrash(String eventName, String packageName) {
        reportWithData(eventName, packageName, null, null);
    }

    public static void reportEvent(String eventName, String packageName) {
        reportWithData(eventName, packageName, null, null);
    }

    public static void reportEventAll(String eventName, String packageName, String label, Map<String, String> data) {
        Map<String, String> params = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        params.put("package_name", packageName);
        EventTracker.onLabelEvent(eventName, label, params);
    }

    public static void reportLabelEvent(String eventName, String label, Map<String, String> data) {
        EventTracker.onLabelEvent(eventName, label, data);
    }

    /**
     * Sent right away to the server, not only to the statistics SDK.
     */
    public static void reportToServer(String eventName, String packageName, String label, Map<String, String> data) {
        Map<String, String> params = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        params.put("package_name", packageName);
        if (label != null) {
            params.put("label", label);
        }
        EventTracker.onEvent(eventName, params, false);
    }
}
