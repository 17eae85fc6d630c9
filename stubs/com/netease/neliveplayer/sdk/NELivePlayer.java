// Stand-in for the NetEase live player SDK's NELivePlayer, as far as the app uses it: set up with
// its config and asked whether its player library is loaded. The player library of this machine
// is the platform's, so there is nothing to fetch: loading is done as soon as init runs.
package com.netease.neliveplayer.sdk;

import android.content.Context;

import com.netease.neliveplayer.sdk.model.NESDKConfig;

public class NELivePlayer {

    private static boolean dynamicLoadReady;

    /** Told whether the player library has been loaded. */
    public interface OnDynamicLoadingListener {
        void onDynamicLoad(boolean success);
    }

    public static void init(Context context, NESDKConfig config) {
        dynamicLoadReady = true;
        if (config != null && config.dynamicLoadingConfig != null
                && config.dynamicLoadingConfig.onDynamicLoadingListener != null) {
            config.dynamicLoadingConfig.onDynamicLoadingListener.onDynamicLoad(true);
        }
    }

    public static boolean isDynamicLoadReady() {
        return dynamicLoadReady;
    }
}
