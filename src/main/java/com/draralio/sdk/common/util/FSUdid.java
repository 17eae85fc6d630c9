package com.draralio.sdk.common.util;

import android.text.TextUtils;

import java.util.UUID;

public class FSUdid {

    private static final FSUdid instance = new FSUdid();

    public static FSUdid getInstance() {
        return instance;
    }

    /**
     * 设备唯一标识，首次生成后保存
     */
    public String get() {
        String udid = Preference.instance().getString(Item.PREF_UDID);
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString().replace("-", "");
            Preference.instance().putString(Item.PREF_UDID, udid);
        }
        return udid;
    }
}
