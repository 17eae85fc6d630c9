package IxdaLor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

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

    /**
     * State of the detail page's player, brought up to date on every state change.
     */
    public boolean isPlaying;
    public int currentPosition;
    public int duration;

    /**
     * The detail page's player: videoParams size the player, the controls fill it.
     */
    public VideoPlayerView(Context context, ViewGroup.LayoutParams videoParams, ViewGroup.LayoutParams controlParams) {
        super(context);
        setLayoutParams(videoParams);
    }

    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * The flag asks for a cached copy of the stream; this player always streams.
     */
    public void setVideoUrl(String url, boolean cache) {
        setUp(url, 0);
    }

    /**
     * This player has no danmu button, so there is nothing to show or hide.
     */
    public void setShowDanmuBtn(boolean show) {
    }

    public void start() {
        startVideo();
    }

    public boolean handleBackPressed() {
        return backPress();
    }

    public void resume() {
        if (isCurrentPlay()) {
            goOnPlayOnResume();
        }
    }

    public void pause() {
        if (isCurrentPlay()) {
            goOnPlayOnPause();
        }
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        updatePlayState();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        updatePlayState();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        updatePlayState();
    }

    private void updatePlayState() {
        isPlaying = currentState == CURRENT_STATE_PLAYING;
        currentPosition = (int) getCurrentPositionWhenPlaying();
        duration = isCurrentPlay() ? (int) getDuration() : 0;
    }
}
