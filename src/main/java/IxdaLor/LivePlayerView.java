/*
 * A RelativeLayout that plays a media path through an IjkMediaPlayer, which draws into a
 * SurfaceView inside a centered FrameLayout, and sizes that frame to the video's aspect ratio.
 * setFilePath sets the data source and prepares it asynchronously. The inner PlayerEventListener's
 * onPrepared then starts playback if autoplay or start() asked for it, unless the view is
 * suspended. onVideoSizeChanged stores the frame size and calls applyLayout. start, pausePlayback,
 * suspend and resume coordinate through the shared flags prepared, startRequested, suspended and
 * wasPlayingBeforeSuspend. Detaching the view releases the player and nulls mediaPlayer.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LivePlayerView extends RelativeLayout {

    private static final String TAG = "dac";
    private FrameLayout videoContainer;
    private SurfaceView surfaceView;
    /**
     * -1 makes applyLayout size against containerWidth/containerHeight; any other value sizes
     * against the activity's decor view.
     */
    private int layoutMode = -1;
    /**
     * Package-private so the inner listener and the progress handler can reach it; set to null by
     * release().
     */
    IMediaPlayer mediaPlayer;
    /**
     * 0 means contain and 1 means fillCrop, as mapped in setObjectFit; applyLayout handles no
     * other value.
     */
    private int objectFit = 0;
    private String filePath;
    private boolean autoplay;
    private PlayerEventListener playerListener;
    /**
     * Stays 0 until onVideoSizeChanged reports a size, and applyLayout does nothing while either
     * dimension is 0.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private boolean prepared = false; // 是否准备好播放
    private boolean startRequested; // 是否调用了start，调pause后清除
    private int containerWidth = 0; //容器的宽高，由外部传进来
    private int containerHeight = 0;

    /**
     * What 1 re-posts itself every 250 ms, so the loop runs from start() until pausePlayback or
     * release removes it. The position is read only when a listener is set and the player is
     * playing, and any exception is swallowed so the loop keeps going.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (liveEventListener != null) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.getCurrentPosition();
                        }
                    } catch (Exception e) {
                    }
                }
                // Rescheduled even when no listener is set, so the polling continues until the
                // message is removed.
                sendEmptyMessageDelayed(1, 250);
            }
        }
    };

    /**
     * Filled by suspend() and also by onPrepared when preparation finishes while suspended, so
     * resume() knows whether to start playback.
     */
    private boolean wasPlayingBeforeSuspend = false;
    private boolean suspended = false;

    public LivePlayerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        videoContainer = new FrameLayout(context);
        surfaceView = new SurfaceView(context);
        surfaceView.setKeepScreenOn(true);
        videoContainer.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        IjkMediaPlayer ijkMediaPlayer = null;
        ijkMediaPlayer = new IjkMediaPlayer();
        // Turns mediacodec off and opensles on, selects the RV32 overlay format and allows frame
        // dropping.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // With start-on-prepared off, preparation never starts playback by itself; onPrepared
        // decides through autoplay and startRequested.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mediaPlayer = ijkMediaPlayer;

        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        addView(videoContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only delegates to the inner class, so all behavior lives in PlayerEventListener.
        playerListener = new PlayerEventListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                super.onPrepared(mp);
            }
        };
        // One listener object receives all seven player callback types.
        mediaPlayer.setOnPreparedListener(playerListener);
        mediaPlayer.setOnErrorListener(playerListener);
        mediaPlayer.setOnBufferingUpdateListener(playerListener);
        mediaPlayer.setOnCompletionListener(playerListener);
        mediaPlayer.setOnInfoListener(playerListener);
        mediaPlayer.setOnSeekCompleteListener(playerListener);
        mediaPlayer.setOnVideoSizeChangedListener(playerListener);
        // The player gets its output surface only once the surface is created; changes to the
        // surface and its destruction are not handled.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                mediaPlayer.setSurface(surfaceHolder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }

        });

    }

    /**
     * Example: a 1920x1080 video in a 1000x1000 area. Contain: 1080*1000 is not greater than
     * 1920*1000, so width is MATCH_PARENT and height is 1080*1000/1920 = 562. FillCrop: width is
     * 1920*1000/1080 = 1777 and height is 1000, with horizontal margins of (1000-1777)/2 = -388.
     */
    private void applyLayout(final int layoutMode) {
        if (videoWidth == 0 || videoHeight == 0) {
            // 等获取到视频宽高再进行布局
            return;
        }
        int w;
        int h;
        if (layoutMode != -1) {
            w = ((Activity) getContext()).getWindow().getDecorView().getWidth();
            h = ((Activity) getContext()).getWindow().getDecorView().getHeight();
        } else {
            w = containerWidth;
            h = containerHeight;
        }
        // Both sizes can still be 0, for example before the decor view is laid out or before
        // setContainerSize is called, so layout is skipped until a later call.
        if (w == 0 || h == 0) {
            return;
        }
        // android:gravity="center"
        RelativeLayout.LayoutParams videoContainerLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        videoContainerLayoutParams.addRule(CENTER_IN_PARENT);
        switch (objectFit) {
            case 0:
                // contain：保持宽高比，完整显示
                videoContainerLayoutParams.setMargins(0, 0, 0, 0);
                // Cross-multiplying compares the aspect ratios in integer math. It is true when
                // the video is relatively taller than the area, so height becomes the limiting
                // side.
                if (videoHeight * w > videoWidth * h) {
                    videoContainerLayoutParams.width = videoWidth * h / videoHeight;
                    videoContainerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    videoContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoContainerLayoutParams.height = videoHeight * w / videoWidth;
                }
                break;
            case 1:
                // fillCrop：保持宽高比，铺满容器并裁剪超出部分
                if (videoHeight * w > videoWidth * h) {
                    videoContainerLayoutParams.width = w;
                    videoContainerLayoutParams.height = videoHeight * w / videoWidth;
                } else {
                    videoContainerLayoutParams.width = videoWidth * h / videoHeight;
                    videoContainerLayoutParams.height = h;
                }
                // 负边距让容器大于父布局（RelativeLayout 会把子 View 限制在可用空间内）
                videoContainerLayoutParams.setMargins((w - videoContainerLayoutParams.width) / 2, (h - videoContainerLayoutParams.height) / 2,
                        (w - videoContainerLayoutParams.width) / 2, (h - videoContainerLayoutParams.height) / 2);
                break;
        }
        // For any other objectFit value, only the CENTER_IN_PARENT rule changes before the params
        // are reapplied.
        videoContainer.setLayoutParams(videoContainerLayoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void suspend() {
        // The playing state is recorded before pausing, so resume() restarts only what was
        // actually playing.
        this.wasPlayingBeforeSuspend = this.mediaPlayer.isPlaying();
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        suspended = true;
    }

    /**
     * suspended is cleared first, so an onPrepared that arrives later calls start() directly.
     */
    public void resume() {
        suspended = false;
        if (wasPlayingBeforeSuspend) {
            mediaPlayer.start();
        }
    }

    LivePlayerListener liveEventListener = null;

    public void setLiveEventListener(LivePlayerListener liveEventListener) {
        this.liveEventListener = liveEventListener;
    }

    /**
     * Only stores the size; it takes effect the next time applyLayout runs, from setObjectFit,
     * setLayoutMode or a video size change.
     */
    public void setContainerSize(int containerWidth, int containerHeight) {
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    /**
     * The null check makes repeated calls no-ops. The progress loop is cancelled before the player
     * is torn down.
     */
    public void release() {
        if (mediaPlayer != null) {
            progressHandler.removeCallbacksAndMessages(null);
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setFilePath(String filePath) {
        try {
            // An empty path, or the same path again, leaves the current playback untouched.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (!TextUtils.equals(this.filePath, filePath)) {
                // A player that already holds a source is stopped and reset so it can accept a new
                // data source.
                if (!TextUtils.isEmpty(this.filePath)) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                this.filePath = filePath;
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepareAsync();
                prepared = false;
                LogUtil3.log(TAG, "setFilePath=" + filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the path on failure lets a later call with the same path try again, and
            // makes start() return false meanwhile.
            this.filePath = null;
            prepared = false;
        }
    }

    public void setObjectFit(String objectFit) {
        // An unknown string keeps the previous mode, but the layout is still reapplied. A null
        // argument throws from the string switch.
        switch (objectFit) {
            case "contain":// 内容总是保持原始宽高比。填充宽高以内的区域
                this.objectFit = 0;
                break;
            case "fillCrop":// 铺满容器
                this.objectFit = 1;
                break;
        }
        applyLayout(layoutMode);
    }

    public void setAutoplay(boolean autoplay) {
        // Playback starts only on a false-to-true change with a path already set; if the player is
        // not yet prepared, start() just records the request.
        if (!this.autoplay && autoplay && !TextUtils.isEmpty(filePath)) {
            start();
        }
        this.autoplay = autoplay;
    }

    class PlayerEventListener implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnInfoListener,
            IMediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            LogUtil3.log(TAG, "onPrepared");
            // Marks the player ready so later start() calls go straight to mediaPlayer.start().
            prepared = true;
            // 自动播放或调了start
            if (autoplay || startRequested) {
                if (!suspended) {
                    start();
                } else {
                    // Preparation finished while suspended, so playback is deferred to resume().
                    wasPlayingBeforeSuspend = true;
                }
            }
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            LogUtil3.log(TAG, "onBufferingUpdate=" + percent);
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtil3.log(TAG, "onCompletion");
            if (liveEventListener != null) {
            }
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil3.log(TAG, "onError=" + what + ";" + extra);
            if (liveEventListener != null) {
            }
            // Returning true reports the error as handled to the player.
            return true;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            LogUtil3.log(TAG, "onInfo=" + what + ";" + extra);
            // Each player info code is forwarded to the listener as its own event code and
            // message; codes not listed are only logged.
            switch (what) {
                case 10005:
                    if (liveEventListener != null) {
                        liveEventListener.onLivePlayerEvent(2008, "启动硬解");
                        liveEventListener.onLivePlayerEvent(2001, "已连接服务器");
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (liveEventListener != null) {
                        liveEventListener.onLivePlayerEvent(2003, "分辨率改变");
                    }
                    break;
                case 10004:
                    if (liveEventListener != null) {
                        liveEventListener.onLivePlayerEvent(2004, "视频播放开始");
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (liveEventListener != null) {
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (liveEventListener != null) {
                    }
                    break;
                case 10007:
                    if (liveEventListener != null) {
                        liveEventListener.onLivePlayerEvent(2007, "视频缓冲中...");
                    }
                    break;
            }
            // Returning false leaves the info unhandled from the player's point of view.
            return false;
        }

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            LogUtil3.log(TAG, "onSeekComplete");
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            LogUtil3.log(TAG, "onVideoSizeChanged");
            videoWidth = width;
            videoHeight = height;
            // The layout is recomputed against the current layoutMode as soon as real dimensions
            // are known.
            applyLayout(layoutMode);
            if (liveEventListener != null) {
                liveEventListener.onLivePlayerEvent(2009, "分辨率改变");
            }

        }
    }

    /**
     * Returns true whenever a path is set, even if nothing plays yet; the stored startRequested
     * makes onPrepared start playback later.
     */
    public boolean start() {
        if (!TextUtils.isEmpty(filePath)) {
            startRequested = true;
            if (prepared) {
                mediaPlayer.start();
                LogUtil3.log(TAG, "start");

                progressHandler.sendEmptyMessage(1);
                if (liveEventListener != null) {

                }
            }
            return true;
        }
        return false;
    }

    public boolean pausePlayback() {
        // Acts only after a start request, and it clears that request so onPrepared will not
        // autoplay unless autoplay is set. The result is always true.
        if (startRequested) {
            if (liveEventListener != null) {

            }
            progressHandler.removeMessages(1);
            mediaPlayer.pause();
            LogUtil3.log(TAG, "pause");
            startRequested = false;
        }
        return true;
    }

    public void setLayoutMode(final int layoutMode) {
        this.layoutMode = layoutMode;
        // Posting defers the layout until after the view is laid out, when the decor view size is
        // available; the stored layoutMode also serves later applyLayout calls.
        post(new Runnable() {
            @Override
            public void run() {
                applyLayout(layoutMode);
            }
        });
    }


    /**
     * 直播播放器事件回调
     */
    public interface LivePlayerListener {

        /**
         * Receives integer event codes with a text message, sent from the player's info and
         * size-change callbacks.
         */
        void onLivePlayerEvent(int event, String msg);
    }
}
