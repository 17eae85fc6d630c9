package com.draralio.sdk.common.util;

import android.text.TextUtils;

public class FSString {

    /**
     * 域名合法：非空且为http(s)地址
     */
    public static boolean legal(String domain) {
        return !TextUtils.isEmpty(domain) && domain.trim().startsWith("http");
    }
}
