package IxdaLor;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Base of the list video players. One player plays at a time (VideoPlayerManager); the media
 * itself runs in VideoMediaManager, which reports back through the onState* and on* methods.
 * States: 0 normal, 1 preparing, 2 preparing a new url, 3 playing, 5 paused, 6 completed, 7 error.
 * Screens: 0 normal, 1 list, 2 full screen, 3 tiny.
 */
public abstract class VideoConfig extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PREPARING_CHANGING_URL = 2;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
    public static boolean SAVE_PROGRESS = true;
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected static VideoUserAction userAction;

    public int currentState = -1;
    public int currentScreen = -1;
    public Object[] dataSourceObjects;
    public int currentUrlMapIndex = 0;
    public long seekToInAdvance = 0;
    public int positionInList = -1;
    public int videoRotation = 0;
    public int videoImageDisplayType = 0;
    public ViewGroup textureViewContainer;

    public AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                releaseAllVideos();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                goOnPlayOnPause();
            }
        }
    };

    public VideoConfig(Context context) {
        super(context);
        init(context);
    }

    public VideoConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        textureViewContainer = this;
    }

    public static void setJzUserAction(VideoUserAction action) {
        userAction = action;
    }

    public void onEvent(int type) {
        if (userAction != null && dataSourceObjects != null) {
            userAction.onEvent(type, getCurrentUrl(), currentScreen);
        }
    }

    public void setUp(String url, int screen, Object... objects) {
        Object[] dataSource = new Object[]{url};
        if (objects != null && objects.length > 0) {
            Object[] all = new Object[1 + objects.length];
            all[0] = url;
            System.arraycopy(objects, 0, all, 1, objects.length);
            dataSource = all;
        }
        if (dataSourceObjects != null && currentState != CURRENT_STATE_NORMAL && url.equals(getCurrentUrl())) {
            return;
        }
        dataSourceObjects = dataSource;
        currentUrlMapIndex = 0;
        currentScreen = screen;
        onStateNormal();
    }

    public Object getCurrentUrl() {
        return VideoPlayerUtils.getCurrentDataSource(dataSourceObjects, currentUrlMapIndex);
    }

    public void setVideoImageDisplayType(int type) {
        videoImageDisplayType = type;
    }

    /**
     * Stops whatever plays and starts this player's url.
     */
    public void startVideo() {
        VideoPlayerManager.completeAll();
        initTextureView();
        addTextureView();
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        VideoPlayerUtils.findActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoMediaManager.setDataSource(dataSourceObjects);
        VideoMediaManager.setCurrentDataSource(getCurrentUrl());
        VideoMediaManager.instance().positionInList = positionInList;
        onStatePreparing();
        VideoPlayerManager.setFirstFloor(this);
        VideoMediaManager.instance().prepare();
    }

    public void initTextureView() {
        removeTextureView();
        VideoMediaManager.textureView = new VideoMediaManager.ResizeTextureView(getContext());
        VideoMediaManager.textureView.setSurfaceTextureListener(VideoMediaManager.instance());
    }

    public void addTextureView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        textureViewContainer.addView(VideoMediaManager.textureView, 0, layoutParams);
    }

    public void removeTextureView() {
        VideoMediaManager.savedSurfaceTexture = null;
        if (VideoMediaManager.textureView != null && VideoMediaManager.textureView.getParent() != null) {
            ((ViewGroup) VideoMediaManager.textureView.getParent()).removeView(VideoMediaManager.textureView);
        }
    }

    public void onPrepared() {
        onStatePrepared();
        onStatePlaying();
    }

    public void setState(int state) {
        switch (state) {
            case CURRENT_STATE_NORMAL:
                onStateNormal();
                break;
            case CURRENT_STATE_PREPARING:
                onStatePreparing();
                break;
            case CURRENT_STATE_PLAYING:
                onStatePlaying();
                break;
            case CURRENT_STATE_PAUSE:
                onStatePause();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                onStateAutoComplete();
                break;
            case CURRENT_STATE_ERROR:
                onStateError();
                break;
            default:
                break;
        }
    }

    public void onStateNormal() {
        currentState = CURRENT_STATE_NORMAL;
    }

    public void onStatePreparing() {
        currentState = CURRENT_STATE_PREPARING;
    }

    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        currentState = CURRENT_STATE_PREPARING_CHANGING_URL;
        currentUrlMapIndex = urlMapIndex;
        this.seekToInAdvance = seekToInAdvance;
        VideoMediaManager.setCurrentDataSource(getCurrentUrl());
        VideoMediaManager.instance().prepare();
    }

    public void onStatePrepared() {
        if (seekToInAdvance != 0) {
            VideoMediaManager.seekTo(seekToInAdvance);
            seekToInAdvance = 0;
        }
    }

    public void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;
        startProgressTimer();
    }

    public void onStatePause() {
        currentState = CURRENT_STATE_PAUSE;
        startProgressTimer();
    }

    public void onStateError() {
        currentState = CURRENT_STATE_ERROR;
    }

    public void onStateAutoComplete() {
        currentState = CURRENT_STATE_AUTO_COMPLETE;
    }

    public void onAutoCompletion() {
        onEvent(6);
        onStateAutoComplete();
    }

    public void onError(int what, int extra) {
        if (what != 38 && extra != -38 && what != -38 && extra != 38 && extra != -19) {
            onStateError();
            if (isCurrentPlay()) {
                VideoMediaManager.instance().releaseMediaPlayer();
            }
        }
    }

    public void onInfo(int what, int extra) {
    }

    public void onVideoSizeChanged() {
        if (VideoMediaManager.textureView != null) {
            if (videoRotation != 0) {
                VideoMediaManager.textureView.setRotation(videoRotation);
            }
            VideoMediaManager.textureView.setVideoSize(VideoMediaManager.instance().currentVideoWidth,
                    VideoMediaManager.instance().currentVideoHeight);
        }
    }

    /**
     * Called when the media is released while this player was the playing one.
     */
    public void onCompletion() {
        onStateNormal();
        removeTextureView();
        VideoMediaManager.instance().currentVideoWidth = 0;
        VideoMediaManager.instance().currentVideoHeight = 0;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        VideoPlayerUtils.findActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Releases the media if this player holds it.
     */
    public void release() {
        if (isCurrentPlay()) {
            releaseAllVideos();
        }
    }

    public boolean isCurrentPlay() {
        return VideoPlayerManager.getCurrentPlayer() == this;
    }

    public long getCurrentPositionWhenPlaying() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            return VideoMediaManager.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        return VideoMediaManager.getDuration();
    }

    public void startProgressTimer() {
    }

    public void startWindowTiny() {
    }

    public void showWifiDialog() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            VideoMediaManager.seekTo(seekBar.getProgress() * getDuration() / 100);
        }
    }

    /**
     * Releases the playing video, whichever player holds it.
     */
    public static void releaseAllVideos() {
        VideoPlayerManager.completeAll();
        VideoMediaManager.instance().positionInList = -1;
        VideoMediaManager.instance().releaseMediaPlayer();
    }

    public static void goOnPlayOnPause() {
        VideoConfig player = VideoPlayerManager.getCurrentPlayer();
        if (player != null) {
            if (player.currentState == CURRENT_STATE_AUTO_COMPLETE || player.currentState == CURRENT_STATE_NORMAL
                    || player.currentState == CURRENT_STATE_ERROR) {
                releaseAllVideos();
            } else {
                VideoMediaManager.pause();
                player.onStatePause();
            }
        }
    }

    public static void goOnPlayOnResume() {
        VideoConfig player = VideoPlayerManager.getCurrentPlayer();
        if (player != null && player.currentState == CURRENT_STATE_PAUSE) {
            player.onStatePlaying();
            VideoMediaManager.start();
        }
    }

    /**
     * True when a full-screen player was closed back into its list instead of leaving the page.
     */
    public static boolean backPress() {
        VideoConfig player = VideoPlayerManager.getCurrentPlayer();
        if (player != null && player.currentScreen == 2) {
            player.currentScreen = 0;
            VideoPlayerUtils.findActivity(player.getContext()).setRequestedOrientation(NORMAL_ORIENTATION);
            return true;
        }
        return false;
    }
}
