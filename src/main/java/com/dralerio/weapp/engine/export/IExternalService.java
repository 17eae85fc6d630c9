package com.dralerio.weapp.engine.export;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.Map;

/**
 * 宿主提供给小程序引擎的服务：额外的系统信息和广告视图
 */
public interface IExternalService {

    Map<String, String> getExtraSystemInfo();

    void createAdView(Context context, String activityName, ValueCallback<View> callback);
}
