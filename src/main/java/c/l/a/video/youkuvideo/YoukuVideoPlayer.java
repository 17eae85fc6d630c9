package c.l.a.video.youkuvideo;

import IxdaLor.BaseVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List player of the Youku videos; it tells its listener when playback starts.
 */
public class YoukuVideoPlayer extends BaseVideoPlayer {

    public interface PlayerListener {
        void onPlayStart();

        default void onPlaying() {
            onPlayStart();
        }
    }

    private PlayerListener playListener;
    private YoukuData dataSource;
    /**
     * How many times the video has played to its end and started again; the time watched is
     * playBase durations plus the current position.
     */
    public int playBase = 0;

    public YoukuVideoPlayer(Context context) {
        super(context);
    }

    public YoukuVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayListener(PlayerListener playListener) {
        this.playListener = playListener;
    }

    public void setDataSourceEntity(YoukuData entity) {
        dataSource = entity;
    }

    public boolean isPlaying() {
        return currentState == CURRENT_STATE_PLAYING;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (playListener != null) {
            playListener.onPlaying();
        }
        if (dataSource != null) {
            dataSource.setStartPlay(true);
        }
    }

    /**
     * A list video loops: each end counts one more play and starts the same url again.
     */
    @Override
    public void onAutoCompletion() {
        if (dataSource != null) {
            dataSource.updateViewTime(getDuration(), getDuration() * (playBase + 1));
        }
        playBase++;
        super.onAutoCompletion();
        setUp((String) getCurrentUrl(), currentScreen);
        startVideo();
    }
}
