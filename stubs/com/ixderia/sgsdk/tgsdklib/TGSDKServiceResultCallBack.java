package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

/**
 * Stand-in for the video ad network's start callback (an ad service is not rebuilt).
 */
public interface TGSDKServiceResultCallBack {
    void onSuccess(Object tag, Map<String, String> result);

    void onFailure(Object tag, String error);
}
