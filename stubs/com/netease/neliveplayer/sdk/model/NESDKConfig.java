// Stand-in for the NetEase live player SDK's NESDKConfig.
package com.netease.neliveplayer.sdk.model;

public class NESDKConfig {

    public NEDynamicLoadingConfig dynamicLoadingConfig;
}
