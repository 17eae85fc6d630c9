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

    public YoukuVideoPlayer(Context context) {
        super(context);
    }

    public YoukuVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayListener(PlayerListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (playListener != null) {
            playListener.onPlaying();
        }
    }
}
