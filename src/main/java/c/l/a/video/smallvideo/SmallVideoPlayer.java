/*
 * Plays short videos on top of BaseVideoPlayer. It loops each clip on completion and shows a play
 * overlay (startLayout) while paused or waiting. Before playing a remote source off Wi-Fi it asks
 * for confirmation, and it scales the texture to fit the view's width or height. Start and finish
 * events carry an is_first_play value derived from playCount, which counts completions. The state
 * callbacks pause ReadTimeManager on preparing, pause and error, and resume it only on playing, so
 * read time accrues only while video plays. Start and finish events are skipped until
 * setDataSourceEntity supplies an entity.
 */
package c.l.a.video.smallvideo;

import IxdaLor.ReadTimeManager;
import IxdaLor.NetworkUtils;
import IxdaLor.ToastUtils;
import IxdaLor.VideoDataReporter;
import IxdaLor.VideoMediaManager;
import IxdaLor.VideoPlayerUtils;
import IxdaLor.VideoPlayerView;
import IxdaLor.BaseVideoPlayer;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import c.l.a.R;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.views.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class SmallVideoPlayer extends BaseVideoPlayer {

    /**
     * Shown whenever playback is paused or waiting for Wi-Fi confirmation, and hidden once
     * onStatePlaying fires.
     */
    public LinearLayout startLayout;
    public SmallVideoEntity videoEntity;
    /**
     * Created lazily by showWifiDialog and reused by later prompts.
     */
    public Dialog wifiDialog;
    private RelativeLayout touchHelpLayout;
    /**
     * Incremented at each completion; while it is 0, events report is_first_play "True".
     */
    public int playCount = 0;

    @Override
    public void onAutoCompletion() {
        thumbImageView.setVisibility(GONE);
        // The finish event uses the count from before the increment, so the first finish reports
        // "True" and the restart that follows reports "False".
        SmallVideoEntity video = videoEntity;
        int count = playCount;

        if (null != video) {
            Map<String, String> map = new HashMap<>();
            map.put("is_first_play", 0 == count ? "True" : "False");
            VideoDataReporter.report("u_smallvideo_finish",
                    video, map);
        }
        playCount++;

        // When currentScreen is 2, the base completion handling is skipped and the URL is set up
        // again with screen value 2; otherwise the base handling runs and value 0 is used.
        if (currentScreen == 2) {
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), 2);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), 0);
        }
        // Restarting the same URL makes every clip loop until it is paused or released.
        startVideo();
    }

    public SmallVideoPlayer(Context context) {
        super(context);
    }

    public SmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        try {
            // If the layout lacks either view, the exception is swallowed and neither click
            // listener is attached.
            touchHelpLayout = (RelativeLayout) findViewById(R.id.rl_touch_help);
            startLayout = (LinearLayout) findViewById(R.id.ll_start);
            //缩略图手动设置为铺满
            thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            touchHelpLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing without a network connection.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    // Tapping the video only pauses it; resuming is done through startLayout.
                    if (isPlaying()) {
                        startLayout.setVisibility(VISIBLE);
                        VideoPlayerView.goOnPlayOnPause();
                        VideoDataReporter.report("u_click_smallvideo_suspend", videoEntity, null);
                    }
                }
            });
            startLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }

                    if (isPlaying()) {
                        startLayout.setVisibility(VISIBLE);
                        VideoPlayerView.goOnPlayOnPause();
                    } else {
                        startLayout.setVisibility(GONE);
                        // The prompt applies only to sources that start with neither "file" nor
                        // "/", only when Wi-Fi is off, and only while the confirmation flag is
                        // unset; showWifiDialog then makes the overlay visible again.
                        if (!VideoPlayerUtils.getCurrentDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") &&
                                !VideoPlayerUtils.getCurrentDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") &&
                                !VideoPlayerUtils.isWifiConnected(getContext()) && !VideoPlayerView.WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                            return;
                        }
                        // In CURRENT_STATE_PAUSE playback resumes. In any other state it starts anew.
                        if (currentState == CURRENT_STATE_PAUSE) {
                            VideoPlayerView.goOnPlayOnResume();
                        } else {
                            startVideo();
                        }
                        // The play event is reported with false whether playback resumed or
                        // started fresh.
                        VideoDataReporter.reportPlay(videoEntity, false);

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_small_video_layout;
    }

    @Override
    public void startVideo() {
        try {
            // A pending Wi-Fi prompt is dismissed, since playback is going ahead anyway.
            if (wifiDialog != null && wifiDialog.isShowing()) {
                wifiDialog.dismiss();
            }
            // For screen value 2, the texture, transient audio focus, keep-screen-on flag and data
            // source are prepared here instead of in the base startVideo, and the overlay stays
            // visible until onStatePlaying hides it.
            if (currentScreen == 2) {
                initTextureView();
                addTextureView();
                AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                VideoPlayerUtils.findActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                VideoMediaManager.setDataSource(dataSourceObjects);
                VideoMediaManager.setCurrentDataSource(VideoPlayerUtils.getCurrentDataSource(dataSourceObjects, currentUrlMapIndex));
                VideoMediaManager.instance().positionInList = positionInList;
                onStatePreparing();
                startLayout.setVisibility(VISIBLE);
            } else {
                super.startVideo();
                startLayout.setVisibility(GONE);
            }
            SmallVideoEntity video = videoEntity;
            int count = playCount;

            // The start event carries the current count, so the restart after the first completion
            // reports "False".
            if (null != video) {
                Map<String, String> map = new HashMap<>();
                map.put("is_first_play", 0 == count ? "True" : "False");
                VideoDataReporter.report("u_smallvideo_start",
                        video, map);
            }
        } catch (Exception e) {
            // Any failure while starting pauses read-time tracking, so a player that never plays
            // adds no time.
            ReadTimeManager.onActivityPaused();
        }
    }

    /**
     * Left empty, so no progress timer runs for this player.
     */
    @Override
    public void startProgressTimer() {
    }

    @Override
    public void startWindowTiny() {
    }

    /**
     * Scales to the view's width unless only the height overflows. A 1080x1920 clip in a 720x1280
     * view gives 720x(1920*720/1080)=720x1280. A 480x640 clip fits in neither dimension, so it is
     * widened to 720x960. A 480x1600 clip is height-bound: 480*1280/1600=384, giving 384x1280.
     * Division truncates, and any ArithmeticException is swallowed, leaving the size unchanged.
     */
    @Override
    public void onVideoSizeChanged() {
        try {
            if (VideoMediaManager.textureView != null) {
                if (videoRotation != 0) {
                    VideoMediaManager.textureView.setRotation(videoRotation);
                }
                int currWidth = VideoMediaManager.instance().currentVideoWidth;
                int currHeight = VideoMediaManager.instance().currentVideoHeight;
                int vHeight = getHeight();
                int vWidth = getWidth();
                int videoHeight = 0;
                int videoWidth = 0;

                if (currWidth >= vWidth) {//原始宽不小于视图宽时按宽等比例缩放
                    videoWidth = vWidth;
                    videoHeight = currHeight * videoWidth / currWidth;
                } else if (currHeight >= vHeight) {//原始高不小于视图高时按高等比例缩放
                    videoHeight = vHeight;
                    videoWidth = currWidth * videoHeight / currHeight;
                } else {
                    videoWidth = vWidth;
                    videoHeight = currHeight * videoWidth / currWidth;
                }

                VideoMediaManager.textureView.setVideoSize(videoWidth, videoHeight);
            }
        } catch (Exception e) {
        }
    }

    /**
     * CURRENT_STATE_PLAYING and -1 both count as playing for the tap and prompt logic.
     */
    private boolean isPlaying() {
        // State -1 is treated as playing, so taps pause and the Wi-Fi prompt pauses in that state
        // as well.
        return currentState == CURRENT_STATE_PLAYING || currentState == -1;
    }

    @Override
    public void onStatePreparingChangingUrl(int cacheType, long position) {
        super.onStatePreparingChangingUrl(cacheType, position);
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg,
                                        int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // The bottom progress bar stays hidden after every base visibility change.
        bottomProgressBar.setVisibility(GONE);
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        bottomProgressBar.setVisibility(GONE);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // No toast is shown in CURRENT_STATE_PREPARING or CURRENT_STATE_ERROR.
        if (currentState == CURRENT_STATE_PREPARING || currentState == CURRENT_STATE_ERROR) {
            return;
        }
        // The toast appears only in states other than preparing and error.
        ToastUtils.show(getContext(), "播放失败", 1);
    }


    @Override
    public void showWifiDialog() {
        try {
            // No prompt is shown on Wi-Fi or once the resume button has set the confirmation flag.
            if (VideoPlayerUtils.isWifiConnected(getContext()) || WIFI_TIP_DIALOG_SHOWED) {
                return;
            }
            if (isPlaying()) {
                goOnPlayOnPause();
            }

            startLayout.setVisibility(VISIBLE);

            if (wifiDialog == null) {
                // The first listener only closes the dialog, leaving the video paused. The second
                // sends event 103, starts playback and sets the shared flag so that later checks
                // skip the prompt.
                wifiDialog = DialogUtil.getNetworkDialogType(getContext(),
                        getResources().getString(R.string.short_video_network_note),
                        getResources().getString(R.string.pause_video),
                        getResources().getString(R.string.resume_video),
                        null,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wifiDialog.dismiss();
                            }
                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wifiDialog.dismiss();
                                onEvent(103);
                                startVideo();
                                VideoPlayerView.WIFI_TIP_DIALOG_SHOWED = true;
                            }
                        });
            }
            // The dialog is reused, so this guard stops it from being shown twice.
            if (wifiDialog.isShowing()) {
                return;
            }
            wifiDialog.show();
        } catch (Exception e) {
        }
    }

    public void setDataSourceEntity(SmallVideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        startLayout.setVisibility(View.GONE);
        // This is the only state hook that resumes read time; preparing, pause and error all pause
        // it.
        ReadTimeManager.onActivityResumed();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        ReadTimeManager.onActivityPaused();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        ReadTimeManager.onActivityPaused();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        ReadTimeManager.onActivityPaused();
    }
}
