package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 小程序 video 组件的播放器：视频、封面、弹幕和一排控制按钮，播放事件交给监听者。
 * The listener's methods carry the events its bridge maps them to: onFullScreenButton a pause,
 * onTap the end, onPlayStateChanged a tap on the danmu button and onEnded a wait for data.
 */
public class VideoPlayer extends FrameLayout {

    public interface VideoPlayerEventListener {
        void onPlay();

        void onProgress(int currentTime, int duration);

        void onEvent(String eventname);

        void onPlayStateChanged(boolean playing);

        void onEnded();

        void toggleFullScreen();

        void onFullScreenButton();

        void onTap();

        void onRestart();
    }

    public static class DanmuItem {
        final CharSequence text;
        final int color;
        final int time;

        public DanmuItem(CharSequence text, int color, int time) {
            this.text = text;
            this.color = color;
            this.time = time;
        }
    }

    private final VideoView videoView;
    private final ImageView posterView;
    private final TextView danmuView;
    private final LinearLayout controls;
    private final TextView playButton;
    private final TextView danmuButton;
    private final TextView fullScreenButton;
    private VideoPlayerEventListener listener;
    private List<DanmuItem> danmuList = new ArrayList<>();
    private boolean autoplay;
    private boolean loop;
    private boolean live;
    private boolean prepared;
    private boolean danmuShown = true;
    private int lastSecond = -1;
    private int containerWidth;
    private int containerHeight;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!videoView.isPlaying()) {
                return;
            }
            int second = videoView.getCurrentPosition() / 1000;
            if (listener != null) {
                listener.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
            if (second != lastSecond) {
                lastSecond = second;
                for (DanmuItem item : danmuList) {
                    if (item.time == second) {
                        showDanmu(item.text, item.color);
                    }
                }
            }
            postDelayed(this, 250);
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        posterView = new ImageView(context);
        addView(posterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        danmuView = new TextView(context);
        danmuView.setVisibility(GONE);
        addView(danmuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        controls = new LinearLayout(context);
        controls.setBackgroundColor(0x80000000);
        playButton = addButton(context, "播放");
        danmuButton = addButton(context, "弹幕");
        fullScreenButton = addButton(context, "全屏");
        addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        danmuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                danmuShown = !danmuShown;
                if (!danmuShown) {
                    danmuView.setVisibility(GONE);
                }
                if (listener != null) {
                    listener.onPlayStateChanged(danmuShown);
                }
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toggleFullScreen();
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (autoplay) {
                    play();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener == null) {
                    return;
                }
                // A live stream (no duration) that stops has lost its connection and is started again.
                if (loop || live && videoView.getDuration() <= 0) {
                    listener.onRestart();
                } else {
                    listener.onTap();
                }
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && listener != null) {
                    listener.onEnded();
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onEvent("error");
                }
                return true;
            }
        });
    }

    private TextView addButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(24, 12, 24, 12);
        controls.addView(button);
        return button;
    }

    private void showDanmu(CharSequence text, int color) {
        if (!danmuShown) {
            return;
        }
        danmuView.setText(text);
        danmuView.setTextColor(color);
        danmuView.setVisibility(VISIBLE);
    }

    public void setVideoEventListener(VideoPlayerEventListener listener) {
        this.listener = listener;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setShowLivePlayerBtns(boolean live) {
        this.live = live;
    }

    public void setShowDanmuBtn(boolean show) {
        danmuButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowFullScreenBtn(boolean show) {
        fullScreenButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowBasicControls(boolean show) {
        controls.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * "fill" stretches the poster, "cover" crops it, anything else fits it inside.
     */
    public void setObjectFit(String objectFit) {
        if ("fill".equals(objectFit)) {
            posterView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if ("cover".equals(objectFit)) {
            posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setPoster(String poster) {
        if (poster == null || poster.isEmpty()) {
            posterView.setImageDrawable(null);
            return;
        }
        Glide.with(getContext()).load(poster.startsWith("http") ? Uri.parse(poster) : Uri.fromFile(new File(poster))).into(posterView);
    }

    public void setDanmuList(List<DanmuItem> danmuList) {
        this.danmuList = danmuList;
    }

    public void sendDanmu(String text, int color) {
        showDanmu(text, color);
    }

    /**
     * Sets the source; playNow starts it at once, otherwise autoplay decides once it is prepared.
     */
    public void load(String path, boolean playNow) {
        prepared = false;
        videoView.setVideoURI(path.startsWith("http") || path.startsWith("rtmp") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        if (playNow) {
            play();
        }
    }

    public void play() {
        posterView.setVisibility(GONE);
        videoView.start();
        playButton.setText("暂停");
        removeCallbacks(progressTask);
        post(progressTask);
        if (listener != null) {
            listener.onPlay();
        }
    }

    public void pause() {
        videoView.pause();
        playButton.setText("播放");
        removeCallbacks(progressTask);
        if (listener != null) {
            listener.onFullScreenButton();
        }
    }

    public void reset() {
        removeCallbacks(progressTask);
        lastSecond = -1;
        danmuView.setVisibility(GONE);
        if (prepared) {
            videoView.seekTo(0);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (videoView.isPlaying()) {
            pause();
        }
        setVisibility(GONE);
    }

    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    /**
     * -1 is the inline layout at the container's size; any other state fills the screen.
     */
    public void applyLayout(int fullScreenState) {
        fullScreenButton.setText(fullScreenState == -1 ? "全屏" : "退出全屏");
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        boolean inline = fullScreenState == -1 && containerWidth > 0 && containerHeight > 0;
        params.width = inline ? containerWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = inline ? containerHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }
}
