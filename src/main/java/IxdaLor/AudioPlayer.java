/*
 * Plays one audio source through an Android MediaPlayer, for one of the player kinds that
 * AudioPlayerManager keeps. play prepares the source asynchronously, onPrepared calls start, and
 * start reports to the manager so it can pause or stop the other players; stopPlayer releases the
 * MediaPlayer. A PhoneStateListener pauses playback when a call rings and resumes it when the line
 * goes idle. After destroy sets released, play, seekTo, pause, stop and setListener do nothing.
 */
package IxdaLor;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AudioPlayer implements  MediaPlayer.OnBufferingUpdateListener, 			// 网络流媒体缓冲监听器
									MediaPlayer.OnCompletionListener,        		// 播放完成监听器
									MediaPlayer.OnErrorListener, 					// 播放错误监听器
									MediaPlayer.OnPreparedListener {                // 准备监听器

	static final String TAG = "ub";

	/**
	 * Held weakly, so the player never keeps the listener alive, and every callback is skipped
	 * once the listener has been collected.
	 */
	private WeakReference<PlayerListener> listener;
	private AudioInfo audioInfo;
	private MediaPlayer mediaPlayer;
	private boolean released = false;
	boolean hasError = false;
	private int status =  2; 	// 播放器状态：0 暂停 1 播放 2 停止 100 准备中

	private String dataUrl;     //音频地址

	private int downloadPercent;  // 缓冲百分比

	/**
	 * Set only by pauseIfPlaying and cleared by resumeIfPaused, so playback resumes after a call
	 * only if that call paused it.
	 */
	private boolean pausedByCall = false;
	PhoneCallListener phoneListener = null;
	private TelephonyManager telephonyManager;

	private AudioPlayerManager manager;
    int index; //播放器类型：0 默认 1 音频/音效 2 语音

    public AudioPlayer(AudioPlayerManager manager, int index) {
        super();
        this.manager = manager;
        this.index = index;
        telephonyManager = (TelephonyManager)manager.pageHost.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null){
            // 注册listener监听器
            phoneListener = new PhoneCallListener(this);
            // Registers for call-state changes, which PhoneCallListener turns into pauseIfPlaying
            // and resumeIfPaused. destroy removes the registration again with LISTEN_NONE.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

	/**
	 * Pauses without releasing, so start can continue from the same position. The manager is then
	 * told through onPlayerError with this player's index.
	 */
	private void pauseForCall(){
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            /**
             * 注意：设置状态
             */
            status = 0;
            if ((listener != null) && listener.get() != null) {
                listener.get().onStop();
            }
            manager.onPlayerError(index);
        }
    }

	/**
	 * Releases the MediaPlayer and resets the source, status and buffer percent, so the next play
	 * builds a new MediaPlayer from scratch.
	 */
	private void stopPlayer(){
        if(mediaPlayer==null){
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;

        dataUrl = null;
        status = 2;
        downloadPercent = 0;
        if ((listener != null) && listener.get() != null) {
            listener.get().onPause();
        }
        manager.onPlayerError(index);
    }

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// Buffering progress counts as recovery, so a later error again gets one restart before it
		// is reported.
		hasError = false;
		downloadPercent = percent;
		if ((listener != null) && listener.get() != null) {
			// 缓冲更新（只是缓冲了数据，所以主要通知更新缓冲的进度）
			listener.get().onTimeUpdate();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if ((listener != null) && listener.get() != null) {
			listener.get().onEnded();    // 整个音频文件都播完时调用
		}
        stopPlayer();
	}

	/**
	 * The first error tears the MediaPlayer down, replays audioInfo.src through startSource and
	 * then sets hasError. A second error with no buffering update in between reports onError2 and
	 * stops. Returning false tells MediaPlayer the error was not handled, so it goes on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, final int what, int extra) {
		//hasError为来防止onError的循环
		if (hasError) {
			//通知播放器异常
			if ((listener != null) && listener.get() != null) {
				listener.get().onError2();
			}
			stopPlayer();
		} else {
			//重置播放相关的属性
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			dataUrl = null;
			status = 2;
			downloadPercent = 0;
			//重新播放
			startSource();
			hasError = true;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (listener != null && listener.get() != null) {
			 // 音乐加载成功
			listener.get().onCanPlay();
		}
		start();
	}

	public void pauseIfPlaying(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            pausedByCall = true;
            // Music and effect players (0 and 1) are paused so they can resume after the call,
            // while the voice player (2) is stopped and released.
            switch (index) {
                case 0:
                case 1:
                    this.pauseForCall();
                    break;
                case 2:{
                    stopPlayer();
                    break;
                }
                default:
                    break;
            }

        }
    }

	/**
	 * With no MediaPlayer, one is created and its listeners are set. The same URL as the one
	 * loaded just starts, unless it is still preparing (status 100). A different URL stops and
	 * resets the player and loads the new source. The first and third cases end in prepareAsync,
	 * and playback begins later in onPrepared; setDataSource failures propagate as IOException.
	 */
	public void play(String url) throws IOException {
		if (!released) {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				dataUrl = url;
				mediaPlayer.setDataSource(url);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
			} else if (url.equals(dataUrl)) {
				if (status != 100) {
					start();
				}
				return;
			} else {
				mediaPlayer.stop();
				mediaPlayer.reset();
				dataUrl = url;
				downloadPercent = 0;
				mediaPlayer.setDataSource(url);
			}
			mediaPlayer.prepareAsync();   // 准备
			status = 100;
		}
	}

	public void seekTo(int msec) {
		if (!released
				&& mediaPlayer != null
				&& status != 2
				&& status != 100) {
			mediaPlayer.seekTo(msec * 1000); // S → MS
		}
	}

	/**
	 * Merges the JSON into the stored info, with each missing key keeping its previous value, so a
	 * call with only a volume key of 0.5 changes the volume alone. src goes through
	 * resolveStorePath on every call. The index 0 player starts the source each time; the others
	 * start it only when autoplay is true.
	 */
	public void setAudioInfo(JSONObject obj){
        if (audioInfo == null) {
            audioInfo = new AudioInfo();
        }
        audioInfo.coverImgUrl = obj.optString("coverImgUrl", audioInfo.coverImgUrl);
        audioInfo.title = obj.optString("title", audioInfo.title);
        audioInfo.epname = obj.optString("epname", audioInfo.epname);
        audioInfo.singer = obj.optString("singer", audioInfo.singer);
        audioInfo.src = obj.optString("src", audioInfo.src);
        audioInfo.src = manager.pageHost.getInterfaceManager().resolveStorePath(audioInfo.src);

        audioInfo.autoplay = obj.optBoolean(
                "autoplay",
                audioInfo.autoplay);
        audioInfo.loop = obj.optBoolean(
                "loop",
                audioInfo.loop);
        audioInfo.volume = (float) obj.optDouble(
                "volume",
                audioInfo.volume);

       if(index == 0
    		   || audioInfo.autoplay){
             startSource();
       }
    }

	/**
	 * Reports times in milliseconds, unlike getState. status is 2 with no MediaPlayer, 1 while
	 * playing, and 0 for any other existing player, including one still preparing. The extra
	 * fields appear only while playing, and exceptions go to callback.onFail.
	 */
	public void getStatus(ImageInfoCallback callback) {
		try {
			Map<String, Object> result = new HashMap<>();
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					result.put("duration", mediaPlayer.getDuration()); // MS
					result.put("currentPosition",
							mediaPlayer.getCurrentPosition()); // MS
					result.put("downloadPercent", downloadPercent);
					result.put("dataUrl", dataUrl);
				}
				result.put("status", mediaPlayer.isPlaying() ? 1 : 0);
			} else {
				result.put("status", 2);
				callback.onSuccess(result);
				return;
			}
			callback.onSuccess(result);
		} catch (Exception e) {
			callback.onFail(e.getMessage());
		}
	}

	/**
	 * Returns null once released. Times are whole seconds from integer division, so 61500 ms
	 * becomes 61, and a player still preparing is reported as playing (1) with zero times.
	 */
	public PlayerState getState(){
        if(released){
            return null;
        }
        PlayerState state = new PlayerState();
		if (mediaPlayer == null) {
			state.status = 2;
			return state;
		} else if(status == 100){
			state.status = 1;
			state.dataUrl = dataUrl;
			state.currentTime = 0;
			state.duration = 0;
			state.downloadPercent = 0;
			return state;
		}else {
			state.dataUrl = dataUrl;
			state.currentTime = mediaPlayer.getCurrentPosition()/1000;
			state.duration = mediaPlayer.getDuration()/1000;
			state.status = status;
			state.downloadPercent = downloadPercent;
			return state;
		}
    }

	public void resumeIfPaused(){
        if(pausedByCall){
            pausedByCall = false;
            switch (index) {
                case 0:
                case 1:
                    this.start();
                    break;
                default:
                    break;
            }
        }
    }

	public void setListener(PlayerListener listener){
        if(!released){
            this.listener = new WeakReference<AudioPlayer.PlayerListener>(listener);
        }
    }

	/**
	 * Does nothing without info or with an empty src. volume starts at 0 and is applied only when
	 * nonzero, so the MediaPlayer keeps its own level until a volume is given; loop can only
	 * switch looping on here.
	 */
	public void startSource(){
        if(audioInfo!=null&&!TextUtils.isEmpty(audioInfo.src)){
            try {
            	play(audioInfo.src);
            	if(audioInfo.volume!=0.0f){
            		mediaPlayer.setVolume(audioInfo.volume, audioInfo.volume);
            	}
                if(audioInfo.loop){
                	mediaPlayer.setLooping(true);
                }
            } catch (IOException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

	public void pause() {
		if (!released && mediaPlayer != null && mediaPlayer.isPlaying()) {
			pauseForCall();
		}
	}

	public void stop() {
		if (!released && mediaPlayer != null && status != 2) {
            stopPlayer();
		}
  	}

	/**
	 * Reached from onPrepared and on resume. After starting it sets status 1, notifies onPlay and
	 * lets the manager pause or stop the players this one must not overlap.
	 */
	void start() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.start();
		status = 1;
		if ((listener != null) && listener.get() != null) {
			listener.get().onPlay();
		}
		manager.onPlayerStateChanged(index);
	}

	public void destroy() {
		released = true;
		if (mediaPlayer != null) {
			stopPlayer();
		}
		if (telephonyManager != null && phoneListener != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		listener = null;
	}

	class PhoneCallListener extends PhoneStateListener{
    	AudioPlayer owner = null;
        PhoneCallListener(AudioPlayer owner) {
			super();
			this.owner = owner;
		}

		@Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 注意：电话接入
                    owner.pauseIfPlaying();;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:  // 通话结束
                    owner.resumeIfPaused();
                    break;
            }
        }
    }

    class AudioInfo{
    	String title = "";
        String epname = "";
        String singer = "";
        String coverImgUrl = "";
        String src= "";
        float volume;
        boolean autoplay = false;
        boolean loop = false;
     }

    /**
     * Subclasses must implement onPlay, onPause and onStop. The other callbacks pass an event name
     * (ended, canplay, timeupdate or error) to onEvent, which does nothing unless overridden.
     */
    public static abstract class PlayerListener {
        public abstract  void onPlay();


        public abstract  void onPause();

        public abstract  void onStop();

        public void onEvent(String event) {
        }

		// 整个音频文件都播完时调用
		public void onEnded() {
            onEvent("ended");
        }

		// 音乐加载成功
        public void onCanPlay() {
            onEvent("canplay");
        }

		// 缓冲更新（只是缓冲了数据，所以主要通知更新缓冲的进度）
        public void onTimeUpdate() {
            onEvent("timeupdate");
        }


        public void onError2() {
            onEvent("error");
        }
    }

}
