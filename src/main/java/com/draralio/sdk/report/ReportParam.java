package com.draralio.sdk.report;

import android.content.Context;

import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSUdid;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 上报公共参数
 */
public class ReportParam {

    private static final ReportParam instance = new ReportParam();

    private String pkg = "";
    private String loadId = "";

    public static ReportParam instance() {
        return instance;
    }

    public void init(Context context) {
        pkg = context.getPackageName();
    }

    public void newLoadId() {
        loadId = UUID.randomUUID().toString();
    }

    public ReportEntity getBaseEntity(String eventName, long ts) {
        return new ReportEntity(eventName, ts, FSUdid.getInstance().get(), loadId, pkg);
    }

    /**
     * 签名：md5(access_key + udid + ts)
     */
    public String getM(long ts) {
        String text = FSDevice.Client.getAccessKey() + FSUdid.getInstance().get() + ts;
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
