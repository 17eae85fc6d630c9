/*
 * Forwards the whole request JSON to the beacon manager's default player. No reply is sent to the
 * callback, and any exception goes to the caller.
 */
package IxdaLor;

import org.json.JSONObject;

public class SetBackgroundAudioStateHandler extends JsApiHandler {

	public static final String NAME = "setBackgroundAudioState";
	public static final int CTRL_INDEX = 160;

	@Override
	public void invokeService(final ServiceWebView apiContext, JSONObject data,
			final int callbackId) {

		apiContext.getInterfaceManager().getBeaconManager()
						.getDefaultPlayer().setAudioInfo(data);
		

	}

}
