/*
 * Sends analytics events for Youku videos through EventTracker, each carrying the video's id,
 * type, source, title and duration. The start, finish and feature-click methods each add one field
 * of their own to a new map, then go through reportVideoEvent.
 */
package IxdaLor;

import c.l.a.video.youkuvideo.YoukuData;

import java.util.HashMap;
import java.util.Map;

/**
 * 优酷视频统计类
 */
public class YoukuStatistics {

    public static HashMap<String, String> commonParams;

    /**
     * Writes into the caller's map, creating one if it is null; a null video sends nothing.
     */
    public static void reportVideoEvent(String eventName, YoukuData data, Map<String, String> extras) {
        if (data == null) {
            return;
        }
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("_id", data.getVid());
        extras.put("video_type", data.getShow_type());
        extras.put("source", data.getSource());
        extras.put("title", data.getTitle());
        // Treats getDuration() as minutes and converts to milliseconds; e.g. 2.5 becomes 150000.0,
        // sent as the string "150000.0".
        double duration = data.getDuration() * 60.0 * 1000.0;
        extras.put("duration", duration + "");//优酷视频内容总时长(毫秒)

        EventTracker.onEvent(eventName, extras);
    }

    public static void reportStart(YoukuData data, boolean showPositive) {
        if (data == null) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        // Boolean flags are sent as the strings "true" or "false".
        extras.put("showPositive", showPositive + "");
        reportVideoEvent("u_youkuvideo_start", data, extras);
    }

    public static void reportFinish(YoukuData data, boolean showPositive) {
        if (data == null) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        extras.put("showPositive", showPositive + "");
        reportVideoEvent("u_youkuvideo_finish", data, extras);
    }

    /**
     * The click source string goes into the event as it is given.
     */
    public static void reportPositiveClick(YoukuData data, String from) {
        if (data == null) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        extras.put("clickPositiveFrom", from);//用户点击正片视频来源
        reportVideoEvent("u_click_youkuvideo_positive", data, extras);
    }
}
