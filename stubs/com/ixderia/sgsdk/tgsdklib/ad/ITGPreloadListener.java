package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Stand-in for the video ad network's preload callback (an ad service is not rebuilt).
 */
public interface ITGPreloadListener {
    void onPreloadSuccess(String result);

    void onPreloadFailed(String scene, String error);

    void onAwardVideoLoaded(String scene);

    void onInterstitialLoaded(String scene);

    void onInterstitialVideoLoaded(String scene);
}
