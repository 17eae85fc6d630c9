package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;

import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;

/**
 * Stand-in for the video ad network's SDK (an ad service is not rebuilt): it starts, finds no ad
 * to preload and so never has an ad to show.
 */
public class TGSDK {
    private static boolean debugModel;
    private static String appId;

    public static void setDebugModel(boolean debug) {
        debugModel = debug;
    }

    public static void initialize(Activity activity, String id, TGSDKServiceResultCallBack callBack) {
        appId = id;
        if (callBack != null) {
            callBack.onSuccess(null, null);
        }
    }

    public static void preloadAd(Activity activity, ITGPreloadListener listener) {
        listener.onPreloadFailed("", "no fill");
    }

    public static boolean couldShowAd(String scene) {
        return false;
    }

    public static void showAd(Activity activity, String scene) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
