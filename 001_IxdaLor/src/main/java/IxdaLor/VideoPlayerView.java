package IxdaLor;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The standard player under the name the small-video screens use for the shared play state
 * (WIFI_TIP_DIALOG_SHOWED, goOnPlayOnPause, releaseAllVideos, ...).
 */
public class VideoPlayerView extends BaseVideoPlayer {

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
