// Stand-in for the NetEase live player SDK's NEDynamicLoadingConfig: where the player library
// would be fetched from, and who is told when it is loaded.
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.sdk.NELivePlayer;

public class NEDynamicLoadingConfig {

    public boolean isDynamicLoading;
    public boolean isArmeabiv7a;
    public String armeabiv7aUrl;
    public NELivePlayer.OnDynamicLoadingListener onDynamicLoadingListener;
}
