package com.dralerio.weapp.engine.export;

import java.util.Map;

/**
 * 小程序引擎的事件上报
 */
public interface ITracker {

    void onEvent(String eventId, Map<String, String> params);
}
