package com.draralio.sdk;

import android.content.Context;

import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.net.request.YLInitRequest;
import com.draralio.sdk.report.YLReport;

public class YLInit {

    public static boolean hasInit = false;

    private static volatile YLInit instance;

    public static YLInit getInstance() {
        if (instance == null) {
            synchronized (YLInit.class) {
                if (instance == null) {
                    instance = new YLInit();
                }
            }
        }
        return instance;
    }

    private YLInit() {

    }

    /**
     * 初始化SDK：保存access key，拉取域名配置，初始化上报
     */
    public void build(Context context, String accessKey) {
        Preference.instance().init(context);
        FSDevice.Client.setAccessKey(accessKey);
        YLInitRequest.instance().init();
        YLReport.instance().init(context);
        hasInit = true;
    }
}
