/*
 * Wraps a live stream player in a black container for a script-created player identified by
 * livePlayerId. create builds it from JSON, setConfig pushes settings, and handleCommand turns
 * script commands into playback calls or full-screen requests. Portrait full screen is entered at
 * once by resizing the parent layout. Landscape is requested from the activity and applied only
 * when onConfigurationChanged sees the rotation.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerView2 extends RelativeLayout implements Lifecycle {
	private static final String logTag = "IxdaLor.xq";

	private LivePlayerView player;
	private PlayerConfig config;
	private int livePlayerId;

	public interface LivePlayerEventListener {
		public void onLivePlayerEvent(int livePlayerId, int code, String message);
		public void onFullScreenChanged(int livePlayerId, boolean fullScreen, int direction);
	}

	private LivePlayerEventListener listener;
	/**
	 * The values 1 and 2 equal Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, which
	 * lets requestOrientation compare a requested orientation with this state directly.
	 */
	private int fullScreenState = -1; // -1->非全屏 1->竖屏 2->横屏
	private ViewGroup.LayoutParams originalLayoutParams; // 原来的布局
	private ViewGroup.LayoutParams fullScreenLayoutParams = null; // 全屏的布局

	/**
	 * The parameters are computed from the first view passed, then cached and reused even if a
	 * later caller passes another view.
	 */
	private ViewGroup.LayoutParams computeLayoutParams(View currentLayout) {
		if (fullScreenLayoutParams == null) {
			fullScreenLayoutParams = LayoutParamsUtils.ensureLayoutParams(currentLayout, fullScreenLayoutParams);
		}
		return fullScreenLayoutParams;
	}
	
	/**
	 * Returns null when data has no integer livePlayerId, because getInt throws JSONException; the
	 * config is parsed with no previous config.
	 */
	public static LivePlayerView2 create(Context context, JSONObject data, LivePlayerEventListener listener) {
		LivePlayerView2 playerView = new LivePlayerView2(context, listener);

		try {
			PlayerConfig config;
			playerView.setLivePlayerId(data.getInt("livePlayerId"));
			config = PlayerConfig.parse(data, null);
			playerView.setConfig(config);
			return playerView;
		} catch (JSONException e) {
			return null;
		}
	}

	public LivePlayerView2(Context context, LivePlayerEventListener listener) {
		super(context);
		this.listener = listener;
		this.setBackgroundColor(Color.BLACK);
		player = new LivePlayerView(context);
		addView(player, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		player.setLiveEventListener(new LivePlayerView.LivePlayerListener() {

			@Override
			public void onLivePlayerEvent(int code, String message) {
				// livePlayerId is read when each event fires, so an id set after construction is
				// still reported.
				LivePlayerView2.this.listener.onLivePlayerEvent(livePlayerId, code, message);
			}
			
		});
	}

	public PlayerConfig getConfig() {
		return config;
	}

	private void notifyFullScreenChanged() {
		// The direction is 90 only in landscape full screen, so portrait full screen reports true
		// with 0.
		listener.onFullScreenChanged(livePlayerId, fullScreenState != -1, fullScreenState == 2 ? 90 : 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape always means landscape full screen, and leaving landscape clears only that
		// mode, so portrait full screen and the normal state survive other configuration changes.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreenState = 2;
		} else if (fullScreenState == 2) {
			fullScreenState = -1;
		}

		notifyFullScreenChanged();

		if (fullScreenState != -1) {
			// The parent layout is resized, not this view, using parameters derived from its own
			// parent, the page.
			View layout = (View) getParent();
			View page = (View) layout.getParent();
			layout.setLayoutParams(computeLayoutParams(page));
			if (getContext() instanceof FullScreenable) {
				((FullScreenable) getContext()).switchFullScreen(true, fullScreenState == 2);
			}
		} else {
			if (getContext() instanceof FullScreenable) {
				((FullScreenable) getContext()).switchFullScreen(false, false);
			}
			View layout = (View) getParent();
			layout.setLayoutParams(originalLayoutParams);
		}

		player.setLayoutMode(fullScreenState);
	}

	public int getLivePlayerId() {
		return livePlayerId;
	}

	public void setConfig(PlayerConfig config) {
		this.config = config;

		player.setAutoplay(config.autoplay);
		player.setObjectFit(config.objectFit);
		// An empty or missing playUrl skips setFilePath and leaves the current source in place.
		if (!TextUtils.isEmpty(this.config.playUrl)) {
			player.setFilePath(this.config.playUrl);
		}
	}

	public void setLivePlayerId(int livePlayerId) {
		this.livePlayerId = livePlayerId;
	}

	@Override
	public void begin() {
		player.suspend();
	}

	public void applyLayoutParams(ViewGroup.LayoutParams params) {
		// The parameters are also saved as the layout to restore when full screen ends.
		player.setContainerSize(params.width, params.height);
		originalLayoutParams = params;
	}

	/**
	 * A landscape request only asks the activity to rotate; fullScreenState changes later in
	 * onConfigurationChanged. Portrait full screen is applied here at once, only from the normal
	 * state, because the orientation does not change and no configuration callback follows.
	 * Returns true in every case.
	 */
	public boolean requestOrientation(int orientation) {
		if (fullScreenState == orientation) {
			return true;
		}
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && fullScreenState == -1) {
        	// fullScreenState is still -1 here, so the second argument is false.
        	if (getContext() instanceof FullScreenable) {
            	((FullScreenable) getContext()).switchFullScreen(true, fullScreenState == 2);
        	}
        	View layout = (View) getParent();
        	View page = (View) layout.getParent();
        	layout.setLayoutParams(computeLayoutParams(page));
        	fullScreenState = 1;
    		player.setLayoutMode(fullScreenState);
        	notifyFullScreenChanged();
        }
		return true;
	}

	public boolean updateConfig(JSONObject data) {
		PlayerConfig config = PlayerConfig.parse(data, this.config);
		setConfig(config);
		return true;
	}

	@Override
	public void end() {
		player.resume();
	}

	public boolean handleCommand(JSONObject data) {
		Logger.error(logTag, "update=" + data);
		try {
			String type = data.getString("type");
			switch (type) {
				case "play":
					player.start();
					break;

				case "stop":
					break;

				case "mute":
					break;

				case "pause":
					player.pausePlayback();
					break;

				case "resume":
					break;

				case "requestFullScreen":
					// The direction is the first element of the data array and defaults to 0. For
					// example, [90] or [-90] requests landscape, [] or [0] requests portrait full
					// screen, and [45] is ignored.
					JSONArray parameters = data.optJSONArray("data");
					int direction = 0;
					if (parameters != null && parameters.length() != 0) {
						direction = parameters.optInt(0, 0);
					}

					switch (direction) {
						case -90:
						case 90:
							requestOrientation(Configuration.ORIENTATION_LANDSCAPE);
							break;
						case 0:
							requestOrientation(Configuration.ORIENTATION_PORTRAIT);
							break;
						default:
							break;
					}
					break;

				case "exitFullScreen":
					exitFullScreen();
					break;

				default:
					break;
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return true;
	}
	
	@Override
	public boolean isReady() {
		if (fullScreenState != -1) {
			exitFullScreen();
			return true;
		} else {
			return false;
		}
	}

	public boolean isFullScreen() {
		return fullScreenState != -1;
	}

	public void release() {
	}

	/**
	 * Landscape is left by asking the activity for portrait, and onConfigurationChanged resets the
	 * state later. Portrait full screen is undone here at once by restoring the saved layout and
	 * notifying the listener.
	 */
	public boolean exitFullScreen() {
		if (fullScreenState == -1) {
			return true;
		}
		if (fullScreenState == 2) {
			((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (fullScreenState == 1 && fullScreenState != -1) {
			if (getContext() instanceof FullScreenable) {
				((FullScreenable) getContext()).switchFullScreen(false, false);
			}
			View layout = (View) getParent();
			layout.setLayoutParams(originalLayoutParams);
			fullScreenState = -1;
			player.setLayoutMode(fullScreenState);
			notifyFullScreenChanged();
		}
		return true;
	}

}
