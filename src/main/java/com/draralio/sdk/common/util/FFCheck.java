package com.draralio.sdk.common.util;

import android.text.TextUtils;

public class FFCheck {

    /**
     * 校验调用方传入的时间戳和签名
     */
    public static boolean check(long timestamp, String sign) {
        if (timestamp <= 0 || TextUtils.isEmpty(sign)) {
            FSLogcat.e("YLSDK.FFCheck", "timestamp or sign illegal");
            return false;
        }
        return true;
    }
}
