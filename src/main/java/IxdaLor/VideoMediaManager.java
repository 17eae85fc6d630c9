package IxdaLor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

/**
 * The one MediaPlayer shared by all list players. Its callbacks go to the current player on the
 * main thread.
 */
public class VideoMediaManager implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * A TextureView that keeps the video's aspect within its bounds.
     */
    public static class ResizeTextureView extends TextureView {
        private int videoWidth;
        private int videoHeight;

        public ResizeTextureView(Context context) {
            super(context);
        }

        public void setVideoSize(int width, int height) {
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else {
                    width = height * videoWidth / videoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }

    private static VideoMediaManager manager;
    public static ResizeTextureView textureView;
    public static SurfaceTexture savedSurfaceTexture;
    private static Object[] dataSource;
    private static Object currentDataSource;

    public int positionInList = -1;
    public int currentVideoWidth = 0;
    public int currentVideoHeight = 0;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized VideoMediaManager instance() {
        if (manager == null) {
            manager = new VideoMediaManager();
        }
        return manager;
    }

    public static void setDataSource(Object[] source) {
        dataSource = source;
    }

    public static Object[] getDataSource() {
        return dataSource;
    }

    public static void setCurrentDataSource(Object source) {
        currentDataSource = source;
    }

    public static Object getCurrentDataSource() {
        return currentDataSource;
    }

    public void prepare() {
        releaseMediaPlayer();
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setDataSource(String.valueOf(currentDataSource));
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, 1, 0);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    public static void start() {
        if (instance().mediaPlayer != null) {
            instance().mediaPlayer.start();
        }
    }

    public static void pause() {
        if (instance().mediaPlayer != null) {
            instance().mediaPlayer.pause();
        }
    }

    public static boolean isPlaying() {
        return instance().mediaPlayer != null && instance().mediaPlayer.isPlaying();
    }

    public static void seekTo(long time) {
        if (instance().mediaPlayer != null) {
            instance().mediaPlayer.seekTo((int) time);
        }
    }

    public static long getCurrentPosition() {
        return instance().mediaPlayer != null ? instance().mediaPlayer.getCurrentPosition() : 0;
    }

    public static long getDuration() {
        return instance().mediaPlayer != null ? instance().mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (savedSurfaceTexture == null) {
            savedSurfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        } else if (textureView != null) {
            textureView.setSurfaceTexture(savedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoConfig player = VideoPlayerManager.getCurrentPlayer();
                if (player != null) {
                    player.onPrepared();
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoConfig player = VideoPlayerManager.getCurrentPlayer();
                if (player != null) {
                    player.onAutoCompletion();
                }
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoConfig player = VideoPlayerManager.getCurrentPlayer();
                if (player != null) {
                    player.onError(what, extra);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoConfig player = VideoPlayerManager.getCurrentPlayer();
                if (player != null) {
                    player.onInfo(what, extra);
                }
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        currentVideoWidth = width;
        currentVideoHeight = height;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoConfig player = VideoPlayerManager.getCurrentPlayer();
                if (player != null) {
                    player.onVideoSizeChanged();
                }
            }
        });
    }
}
