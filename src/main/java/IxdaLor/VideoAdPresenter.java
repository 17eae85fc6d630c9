/*
 * Presenter state for a video ad: a PlayerStateMachine, the AdCallback given at construction, a
 * player view that starts null and a player state that starts at IDLE. It receives
 * MediaPlayerWrapper visibility events but does nothing with them.
 */
package IxdaLor;

import com.appbox.main.ad.video.ctrl.PlayerMessageState;
import com.appbox.main.ad.video.ui.MediaPlayerWrapper;
import com.appbox.main.ad.video.ui.VideoPlayerView;

public class VideoAdPresenter implements Presenter<Object>, MediaPlayerWrapper.Listener {
    private static final String TAG = "agm";
    private final PlayerStateMachine stateMachine = new PlayerStateMachine();

    private final AdCallback callback;

    private VideoPlayerView playerView = null;
    private PlayerMessageState playerState = PlayerMessageState.IDLE;



    public VideoAdPresenter(AdCallback callback) {
        // Stored as given; no null check is made.
        this.callback = callback;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }
}
