package com.lannevel.adx.sdk;

import java.util.Map;

/**
 * Stand-in for the ad exchange's event sink (an ad service is not rebuilt): the app hands one in
 * to receive the SDK's events.
 */
public interface ReportEngine {
    void onEvent(String eventName, Map<String, String> extraParams);
}
