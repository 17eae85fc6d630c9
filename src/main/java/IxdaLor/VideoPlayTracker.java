package IxdaLor;

import java.util.HashMap;

/**
 * Reports that an episode of a video was started in one of its sources.
 */
public class VideoPlayTracker {

    public static void trackPlay(String videoId, String channel, String feedId, String packageName,
                                 String startProtocol, String episodeNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        params.put("section", channel);
        params.put("feed_id", feedId);
        params.put("package_name", packageName);
        params.put("start_protocol", startProtocol);
        params.put("episode_num", episodeNum);
        EventTracker.onEvent("u_video_play_episode", params);
    }
}
