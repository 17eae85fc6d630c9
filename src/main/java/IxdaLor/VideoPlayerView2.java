/*
 * Wraps a video player in a black container for a script-created player identified by
 * videoPlayerId. create builds it from JSON, setConfig and updateConfig push PlayerConfig2
 * settings into the player, and handleCommand runs script commands. Player events are forwarded to
 * the listener. Full screen here is landscape only: requesting or leaving it just asks the
 * activity to rotate, and onConfigurationChanged then updates fullScreenState, resizes the parent
 * layout and reports the change.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralerio.weapp.engine.export.FullScreenable;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerView2 extends RelativeLayout implements Lifecycle {

	private static final String logTag = "xs";

	private VideoPlayer player;
	private PlayerConfig2 config;
	private int videoPlayerId;

	public interface VideoPlayerListener {
		public void onFullScreenChanged(int videoPlayerId, boolean fullScreen, int direction);
		public void onPlay();
		public void onEvent(String eventname);
		public void onPlayStateChanged(boolean playing, int videoPlayerId);
		public void onProgress(int currentTime, int duration);
		public void onEnded();
		public void onFullScreenToggle();
		public void onTap();
	}

	private VideoPlayerListener listener;
	private ViewGroup.LayoutParams originalLayoutParams; // 原来的布局
	private ViewGroup.LayoutParams fullScreenLayoutParams = null; // 全屏的布局
	/**
	 * This only ever holds -1 or Configuration.ORIENTATION_LANDSCAPE (2), so isFullScreen is true
	 * only in landscape.
	 */
	private int fullScreenState = -1; // -1->非全屏 1->竖屏 2->横屏
	/**
	 * Returns null when data has no integer videoPlayerId, because getInt throws JSONException.
	 */
	public static VideoPlayerView2 create(Context context, JSONObject data, VideoPlayerListener listener) {
		VideoPlayerView2 playerView = new VideoPlayerView2(context, listener);

		try {
			PlayerConfig2 config;
			playerView.setVideoPlayerId(data.getInt("videoPlayerId"));
			config = PlayerConfig2.fromJson(data, null);
			playerView.setConfig(config);
			return playerView;
		} catch (JSONException e) {
			return null;
		}
	}

	public VideoPlayerView2(Context context, VideoPlayerListener listener) {
		super(context);
		this.listener = listener;
		this.setBackgroundColor(Color.BLACK);
		player = new VideoPlayer(context);
		addView(player, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		player.setVideoEventListener(new VideoPlayer.VideoPlayerEventListener() {

			@Override
			public void onPlay() {
				VideoPlayerView2.this.listener.onPlay();
			}

			@Override
			public void onProgress(int currentTime, int duration) {
				VideoPlayerView2.this.listener.onProgress(currentTime, duration);
			}
			
			@Override
			public void onEvent(String eventname){
				VideoPlayerView2.this.listener.onEvent(eventname);
			}

			@Override
			public void onPlayStateChanged(boolean playing) {
				VideoPlayerView2.this.listener.onPlayStateChanged(playing, videoPlayerId);
			}

			@Override
			public void onEnded() {
				VideoPlayerView2.this.listener.onEnded();
			}

			@Override
			public void toggleFullScreen() {
				// The player's full-screen control toggles: in landscape it starts leaving full
				// screen, otherwise it requests landscape.
				if (fullScreenState == Configuration.ORIENTATION_LANDSCAPE) {
					exitFullScreen();
				} else {
					requestOrientation(Configuration.ORIENTATION_LANDSCAPE);
				}
			}

			@Override
			public void onFullScreenButton() {
				VideoPlayerView2.this.listener.onFullScreenToggle();
			}

			@Override
			public void onTap() {
				VideoPlayerView2.this.listener.onTap();
			}

			@Override
			public void onRestart() {
				player.reset();
				player.play();
			}
		});
	}

	public PlayerConfig2 getConfig() {
		return config;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape always means full screen, and any other orientation clears the state only if
		// it was landscape.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreenState = Configuration.ORIENTATION_LANDSCAPE;
		} else if (fullScreenState == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreenState = -1;
		}
		// The listener hears every configuration change, with direction 90 in full screen and 0
		// otherwise.
		listener.onFullScreenChanged(videoPlayerId, fullScreenState != -1, fullScreenState == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
		if (fullScreenState != -1) {
			final View layout = (View) getParent();
			final View page = (View) layout.getParent();
			// The full-screen parameters come from the page, the parent's parent, on first entry
			// and are reused afterwards.
			if (fullScreenLayoutParams == null) {
				fullScreenLayoutParams = LayoutParamsUtils.ensureLayoutParams(page, fullScreenLayoutParams);
			}
			layout.setLayoutParams(fullScreenLayoutParams);
			if (getContext() instanceof FullScreenable) {
				((FullScreenable) getContext()).switchFullScreen(true, fullScreenState == Configuration.ORIENTATION_LANDSCAPE);
			}
		} else {
			if (getContext() instanceof FullScreenable) {
				((FullScreenable) getContext()).switchFullScreen(false, false);
			}
			View layout = (View) getParent();
			// This restores the parameters saved by applyLayoutParams, so that call must come
			// before full screen.
			layout.setLayoutParams(originalLayoutParams);
		}

		player.applyLayout(fullScreenState);
	}

	public int getVideoPlayerId() {
		return videoPlayerId;
	}

	public void setConfig(PlayerConfig2 config) {
		this.config = config;

		player.setAutoplay(config.autoplay);
		player.setShowDanmuBtn(config.showDanmuBtn);
		player.setShowFullScreenBtn(config.showFullScreenBtn);
		player.setObjectFit(config.objectFit);
		player.setShowBasicControls(config.showBasicControls);
		player.setLoop(config.loop);
		player.setPoster(config.poster);
		player.setShowLivePlayerBtns(config.live);
		// fromJson carries filePath over from the old config, so every updateConfig with a
		// non-empty path calls load again with it; an empty path skips loading.
		if (!TextUtils.isEmpty(this.config.filePath)) {
			player.load(this.config.filePath, false);
		}
		// A null danmuList leaves the player's current list untouched; otherwise each entry is
		// converted in order.
		if (this.config.danmuList != null) {
			List<VideoPlayer.DanmuItem> danmuItems = new LinkedList<VideoPlayer.DanmuItem>();
			for (PlayerConfig2.DanmuEntry entry : this.config.danmuList) {
				danmuItems.add(new VideoPlayer.DanmuItem(entry.text, entry.color, entry.time));
			}
			player.setDanmuList(danmuItems);
		}
	}

	public void setVideoPlayerId(int videoPlayerId) {
		this.videoPlayerId = videoPlayerId;
	}

	@Override
	public void begin() {
		player.show();
	}

	public void applyLayoutParams(ViewGroup.LayoutParams params) {
		player.setContainerSize(params.width, params.height);
		// onConfigurationChanged restores these saved parameters when full screen ends.
		originalLayoutParams = params;
	}

	/**
	 * Only a landscape request does anything, and only when not already in landscape; the state
	 * changes later through onConfigurationChanged. Returns true in every case.
	 */
	public boolean requestOrientation(int orientation) {
		if (fullScreenState == orientation) {
			return true;
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		return true;
	}

	public boolean updateConfig(JSONObject data) {
		PlayerConfig2 config = PlayerConfig2.fromJson(data, this.config);
		setConfig(config);
		return true;
	}

	@Override
	public void end() {
		player.hide();
	}

	public boolean handleCommand(JSONObject data) {
		try {
			// A missing type throws and is caught below, and unknown types fall through, so true
			// is returned in every case.
			String type = data.getString("type");
			switch (type) {
				case "play":
					player.play();
					break;

				case "pause":
					player.pause();
					break;

				case "seek":
					break;

				case "sendDanmu":
					// data must be an array whose first element is the text. The optional second
					// element is a color string that defaults to opaque white, #FFFFFFFF. A color
					// that parseColor rejects throws, so that danmu is not sent.
					JSONArray parameters = data.getJSONArray("data");
					String text = parameters.getString(0);
					int color = Color.parseColor(parameters.optString(1, "#FFFFFFFF"));
					player.sendDanmu(text, color);
					break;

				case "requestFullScreen":
					requestOrientation(Configuration.ORIENTATION_LANDSCAPE);
					break;

				case "exitFullScreen":
					exitFullScreen();
					break;
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return true;
	}
	
	/**
	 * While in full screen, this starts leaving it and returns true; otherwise it returns false.
	 */
	@Override
	public boolean isReady() {
		if (fullScreenState != -1) {
			exitFullScreen();
			return true;
		} else {
			return false;
		}
	}

	public void release() {
	}

	/**
	 * Leaving full screen only requests portrait; the layout and state are reset when
	 * onConfigurationChanged sees the new orientation.
	 */
	public boolean exitFullScreen() {
		if (fullScreenState == -1) {
			return true;
		}
		if (fullScreenState == Configuration.ORIENTATION_LANDSCAPE) {
			((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		return true;
	}

	public boolean isFullScreen() {
		return fullScreenState != -1;
	}

}
