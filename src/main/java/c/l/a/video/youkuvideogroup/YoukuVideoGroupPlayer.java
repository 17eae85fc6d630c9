/*
 * Video player view for grouped lists that extends BaseVideoPlayer with event reporting and
 * progress tracking on a VideoInfo entity. setIniteStatus configures the view from an entity: it
 * sets the url, thumbnail and formatted duration, stores the entity and starts playback. The state
 * callbacks then report through YoukuVideoUtils and write progress back with updatePosition. On
 * completion the current url is set up again and startVideo is called.
 */
package c.l.a.video.youkuvideogroup;

import IxdaLor.BaseVideoPlayer;
import com.bumptech.glide.Glide;
import IxdaLor.VideoConfig;
import IxdaLor.VideoInfo;
import IxdaLor.YoukuVideoUtils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.SeekBar;

import c.l.a.R;
import c.l.a.video.youkuvideo.YoukuVideoPlayer;

public class YoukuVideoGroupPlayer extends BaseVideoPlayer {
    /**
     * When set, it is notified each time playback enters the playing state.
     */
    private YoukuVideoPlayer.PlayerListener listener;
    private VideoInfo dataSource;

    public YoukuVideoGroupPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoukuVideoGroupPlayer(Context context) {
        super(context);
    }

    /**
     * Offsets stored progress by whole durations, e.g. duration 60000, segmentIndex 2, position
     * 5000 gives 125000.
     */
    public int segmentIndex = 0;

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (listener != null) {
            listener.onPlaying();
        }
        if (null != dataSource) {
            // The start report's flag is true only when the entity has a non-empty Android url.
            if (!TextUtils.isEmpty(dataSource.getAndroidUrl())) {
                YoukuVideoUtils.reportVideoGroupStart(dataSource, true);
            } else {
                YoukuVideoUtils.reportVideoGroupStart(dataSource, false);
            }
        }
    }
    @Override
    public void onAutoCompletion() {
        thumbImageView.setVisibility(GONE);
        if (null != dataSource) {
            if (null != dataSource) {
                YoukuVideoUtils.reportEvent("u_click_youku_video_group_finish", dataSource, null);
            }
            // Passing the duration for both arguments records the video as fully watched.
            dataSource.updatePosition(getDuration(), getDuration());
        }

        // Both branches set up the same url again with a different second argument, then
        // startVideo below plays it.
        if (currentScreen == 2) {
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), 2);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), 0);
        }
        startVideo();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int effectPosition, final boolean fromUser) {
        super.onProgressChanged(seekBar, effectPosition, fromUser);
        if (null != dataSource) {
            long duration = getDuration() * segmentIndex + getCurrentPositionWhenPlaying();
            dataSource.updatePosition(getDuration(), duration);
        }
    }

    @Override
    public void startVideo() {
        super.startVideo();
        // The flag is true only if the state after super.startVideo is pause, and false otherwise.
        if (currentState == CURRENT_STATE_PAUSE) {
            VideoConfig.SAVE_PROGRESS = true;
        } else {
            VideoConfig.SAVE_PROGRESS = false;
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        // The pause event is reported only when status is 0, but progress is saved for any entity.
        if (null != dataSource && dataSource.status == 0) {
            if (null != dataSource) {
                YoukuVideoUtils.reportEvent("u_click_youku_video_group_pause", dataSource, null);
            }
        }
        if (null != dataSource) {
            long duration = getDuration() * segmentIndex + getCurrentPositionWhenPlaying();
            dataSource.updatePosition(getDuration(), duration);
        }
    }

    @Override
    public void startWindowTiny() {

    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Full screen uses landscape and normal mode uses portrait.
        FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setVideoImageDisplayType(1);
    }

    public void setDataSourceEntity(VideoInfo entity) {
        dataSource = entity;
    }

    public void setIniteStatus(VideoInfo dataSource) {
        titleTextView.setVisibility(GONE);
        float sp = getResources().getDimension(R.dimen.sp_10);
        totalTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        totalTimeTextView.setGravity(Gravity.CENTER);
        totalTimeTextView.setBackgroundResource(R.drawable.youku_time_bg);
        totalTimeTextView.setVisibility(VISIBLE);
        setUp(dataSource.getVideoUrl(), 1, "");
        Glide.with(getContext()).load(dataSource.getThumbnail()).into(thumbImageView);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The entity is stored before startVideo so onStatePlaying can report it.
        setDataSourceEntity(dataSource);
        StringBuffer sb = new StringBuffer();
        // The cast drops any fraction before minutes and seconds are split.
        int value=(int) dataSource.getDuration();
        // Seconds are padded to two digits, so a duration of 125 shows as "2:05".
        sb.append(value/60).append(":").append(value%60 < 10 ? "0" : "").append(value%60);
        totalTimeTextView.setText(sb);
        startVideo();
    }
}
