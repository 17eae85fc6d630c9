package IxdaLor;

import c.l.a.video.smallvideo.bean.SmallVideoEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of the small videos: each event carries the video's id, title and list tab.
 */
public class VideoDataReporter {

    public static void report(String event, SmallVideoEntity entity, Map<String, String> extra) {
        HashMap<String, String> params = new HashMap<>();
        if (entity != null) {
            params.put("_id", entity.get_id());
            params.put("title", entity.getTitle());
        }
        if (extra != null) {
            params.putAll(extra);
        }
        EventTracker.onEvent(event, params);
    }

    public static void reportPlay(SmallVideoEntity entity, boolean auto) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("auto_play", auto ? "True" : "False");
        report("u_smallvideo_play", entity, extra);
    }

    public static void reportSwitch(String lastId, SmallVideoEntity entity, boolean forward) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("last_id", lastId);
        extra.put("direction", forward ? "up" : "down");
        report("u_smallvideo_switch", entity, extra);
    }

    public static void reportLike(int position, SmallVideoEntity entity) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("position", String.valueOf(position));
        extra.put("is_like", entity.isIs_like() ? "True" : "False");
        report("u_click_smallvideo_like", entity, extra);
    }
}
