/*
 * Forwards analytics events to the ITracker that WeApp.init installs, and does nothing while none
 * is set. The launch helpers read string extras from the launching Intent, parse the mode and
 * start time, and build a map that is sent as a launch or leave event. onExceptionEvent wraps a
 * message under err_msg and is what the engine classes call on failures.
 */
package com.dralerio.weapp.engine;

import android.content.Intent;
import android.support.annotation.Keep;

import com.dralerio.weapp.engine.export.ITracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计相关
 */
@Keep
public class WeAppTracker {
    /**
     * Event ids passed to the tracker; the launch start and launch end events share
     * EVENT_MINAPP_LAUNCH and differ by the status value.
     */
    public static final String EVENT_MINAPP_GETINFO = "b_minapp_getinfo";//获取weapp信息
    public static final String EVENT_MINAPP_DOWNLOAD = "b_minapp_download";//下载weapp
    public static final String EVENT_MINAPP_PARSE = "b_minapp_parse";//解析weapp
    public static final String EVENT_MINAPP_LOAD_FIRST_PAGE = "b_minapp_load_first_page";//加载首页
    public static final String EVENT_MINAPP_LAUNCH = "b_minapp_launch";//启动weapp
    public static final String EVENT_MINAPP_LAUNCH_LEAVE = "b_minapp_launch_leave";//离开weapp
    public static final String EVENT_MINAPP_EXCEPTION = "b_minapp_exception";//异常跟踪

    /**
     * volatile, so a tracker set during init on one thread is seen by events sent from other
     * threads.
     */
    private static volatile ITracker sTracker;

    /**
     * Package-private, so only code in this package can replace the tracker; passing null turns
     * events off.
     */
    static void setTracker(ITracker tracker){
        sTracker = tracker;
    }

    public static void onEvent(String id, Map<String,String> values){
        if(sTracker != null){
            sTracker.onEvent(id, values);
        }
    }

    public static void onExceptionEvent(String errMsg){
        Map<String, String> map = new HashMap<>();
        map.put("err_msg", errMsg);
        onEvent(EVENT_MINAPP_EXCEPTION, map);
    }

    /**
     * A missing or non-numeric start_mode or start_time falls back to -1, since parsing null
     * throws and the exception is swallowed. Duration is now minus start_time, kept only within 0
     * to 30000 ms: a start 1200 ms ago gives 1200, while a start_time of -1 gives a huge value
     * that becomes -1.
     */
    public static void onLaunchEndEvent(Intent intent, int status, String startFromError){
        String appId = intent.getStringExtra("appid");
        String startModeStr = intent.getStringExtra("start_mode");
        String startTimeStr = intent.getStringExtra("start_time");
        String startFrom = intent.getStringExtra("start_from");
        String sessionId = intent.getStringExtra("session_id");
        String sessionPause = intent.getStringExtra("session_pause");

        int startMode = -1;
        try {
            startMode = Integer.parseInt(startModeStr);
        }catch (Exception e){}
        long startTime = -1;
        try {
            startTime = Long.parseLong(startTimeStr);
        }catch (Exception e){}

        long duration = System.currentTimeMillis() - startTime;
        if(duration > 30000 || duration < 0){
            duration = -1;
        }

        // Missing extras are put as null values, and the map is passed to the tracker as it is.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("status", String.valueOf(status));
        map.put("mode", String.valueOf(startMode));
        map.put("duration", String.valueOf(duration));
        map.put("start_from", startFrom);
        map.put("extend_attr2", sessionId);
        map.put("extend_attr3", sessionPause);
        map.put("extend_attr4", startFromError);
        onEvent(EVENT_MINAPP_LAUNCH, map);
    }

    /**
     * Sends the same launch event id with status 0, and without the duration or session_pause
     * fields.
     */
    public static void onLaunchStartEvent(Intent intent){
        String appId = intent.getStringExtra("appid");
        String startModeStr = intent.getStringExtra("start_mode");
        String startFrom = intent.getStringExtra("start_from");
        String sessionId = intent.getStringExtra("session_id");

        int startMode = -1;
        try {
            startMode = Integer.parseInt(startModeStr);
        }catch (Exception e){}

        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("status", String.valueOf(0));
        map.put("mode", String.valueOf(startMode));
        map.put("start_from", startFrom);
        map.put("extend_attr2", sessionId);
        onEvent(EVENT_MINAPP_LAUNCH, map);
    }

    /**
     * Uses the same parsing and duration rule as onLaunchEndEvent, sent under the leave event id
     * without a status.
     */
    public static void onLaunchLeaveEvent(Intent intent){
        String appId = intent.getStringExtra("appid");
        String startModeStr = intent.getStringExtra("start_mode");
        String startTimeStr = intent.getStringExtra("start_time");
        String startFrom = intent.getStringExtra("start_from");
        String sessionId = intent.getStringExtra("session_id");

        int startMode = -1;
        try {
            startMode = Integer.parseInt(startModeStr);
        }catch (Exception e){}
        long startTime = -1;
        try {
            startTime = Long.parseLong(startTimeStr);
        }catch (Exception e){}

        long duration = System.currentTimeMillis() - startTime;
        if(duration > 30000 || duration < 0){
            duration = -1;
        }

        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("mode", String.valueOf(startMode));
        map.put("duration", String.valueOf(duration));
        map.put("start_from", startFrom);
        map.put("extend_attr2", sessionId);
        onEvent(EVENT_MINAPP_LAUNCH_LEAVE, map);
    }
}
