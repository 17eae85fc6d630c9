package IxdaLor;

/**
 * Stand-in for the ad exchange's splash preloading (an ad service is not rebuilt): it preloads
 * nothing, so no splash is ever ready and no silent download is queued.
 */
public class AdxAdManager {
    public static boolean preloadEnabled = false;
    public static boolean splashReady = false;
    public static int splashTimeout = 0;

    public static void processSilentDownloads() {
    }
}
