package IxdaLor;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad switches of the current launch; reset when the splash starts.
 */
public class AdFlags {
    public static int feedChannel = 10;
    public static boolean keepReadTimeOnAd = false;
    public static boolean shareImageEnabled = false;
    public static Map<String, String> adrLinks = new HashMap<>();
    private static boolean blocked = false;
    private static boolean preInstallEnabled = false;
    private static boolean initialized = false;

    public static void initAdFlags() {
        if (!initialized) {
            reset();
        }
    }

    public static void reset() {
        feedChannel = 10;
        keepReadTimeOnAd = false;
        shareImageEnabled = false;
        adrLinks = new HashMap<>();
        blocked = false;
        preInstallEnabled = false;
        initialized = true;
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static boolean isPreInstallEnabled() {
        return preInstallEnabled;
    }
}
