package IxdaLor;

import java.util.HashMap;

/**
 * Tracks an app opened from an "activate" feed item: while it runs, the app asks through the
 * content provider whether it is to be kept alive; back on the feed the run ends.
 */
public class AliveHelper {
    public static volatile boolean isAliveRunning = false;
    private static String alivePackage;

    public static void reportAliveBefore(String packageName, String uri) {
        alivePackage = packageName;
        isAliveRunning = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("uri", uri);
        EventTracker.onEvent("u_feed_alive_before", params);
    }

    public static boolean needAlive(String packageName) {
        return isAliveRunning && packageName != null && packageName.equals(alivePackage);
    }
}
