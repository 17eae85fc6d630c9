/*
 * Configures a per-id audio player for the script. It gets or creates the player for audioId and
 * attaches a listener that reports play, stop and pause to the calling page as AudioStateEvent
 * events. It then passes the whole request JSON to the player. No success reply is sent; only a
 * null request or a missing player gets a fail message.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetAudioStateHandler extends JsApiHandler {

	public static final String NAME = "setAudioState";
	public static final int CTRL_INDEX = 292;

	// The player holds its listener weakly, so each audio's listener is kept here.
	private final Map<String, AudioPlayer.PlayerListener> listeners = new HashMap<String, AudioPlayer.PlayerListener>();

	@Override
	public void invokeService(final ServiceWebView apiContext, JSONObject data,
			final int callbackId) {

		if (null == data) {
			sendMessage(apiContext, callbackId, "fail:data is null");
			return;
		}

		// optString gives "" for a missing audioId, so the player is then looked up by the empty
		// string.
		final String audioId = data.optString("audioId");

		AudioPlayer player = apiContext.getInterfaceManager().getBeaconManager()
				.getOrCreatePlayer(audioId);

		if (player == null) {
			sendMessage(apiContext, callbackId, "fail:no player");
			return;
		} else {
			// Each call builds a new listener, and storing it under audioId replaces any earlier
			// listener for that id.
			AudioPlayer.PlayerListener listener = new AudioPlayer.PlayerListener() {

				@Override
				public void onPlay() {
					onEvent("play");
				}

				@Override
				public void onStop() {
					onEvent("stop");
				}

				@Override
				public void onPause() {
					onEvent("pause");
				}

				// Each event carries the audioId and the state string, is logged at debug level
				// and is then dispatched.
				@Override
				public void onEvent(String type) {
					AudioStateEvent event = new AudioStateEvent();
					event.setTargetPage(apiContext);
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("audioId", audioId);
					args.put("state", type);

					Logger.debugFormatted(TAG,
							"onStateChanged args=%s", args.toString());
					event.setData(args).dispatch();

				}

			};
			listeners.put(audioId, listener);
			player.setListener(listener);
		}

		// The listener is attached before setAudioInfo runs, so any callback the player makes
		// while applying the info reaches it.
		player.setAudioInfo(data);

	}

	class AudioStateEvent extends JsEvent {
		public static final String NAME = "onAudioStateChange";
		public static final int CTRL_INDEX = -2;
	}

}
