package IxdaLor;

/**
 * Stand-in for the ad exchange's mini-program ad service (an ad service is not rebuilt): it has no
 * entries, so a list request fails with no fill and there is no path to open.
 */
public class AdxService {

    public static void requestAdxList(String userId, AdxListCallback callback) {
        callback.onRequestFailed("no fill");
    }

    public static void startWxForPath(String id) {
    }
}
