package IxdaLor;

import org.json.JSONObject;

public class SetBackgroundAudioStateHandler extends AsyncApiHandler {

	public static final String NAME = "setBackgroundAudioState";
	public static final int CTRL_INDEX = 160;

	@Override
	public void invokeService(final ApiContext apiContext, JSONObject data,
			final int callbackId) {

		apiContext.getInterfaceManager().getAudioManager()
						.getBackgroundPlayer().setAudioInfo(data);
		

	}

}
