package IxdaLor;

import org.json.JSONObject;

/**
 * 控制背景音频
 */
public class OperateBackgroundAudio extends OperateAudio {
    public static final String NAME = "operateBackgroundAudio";

    @Override
    AudioPlayer getPlayer(AudioPlayerManager manager, JSONObject data) {
        return manager.getDefaultPlayer();
    }
}
