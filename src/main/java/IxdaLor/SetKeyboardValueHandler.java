/*
 * Sets the value of a native input on the current page; inputId and value are required, and cursor
 * defaults to -1. The page is looked up on the calling thread. The update and its reply run later
 * on the main thread through MainThreadPoster.
 */
package IxdaLor;

import org.json.JSONException;
import org.json.JSONObject;

public class SetKeyboardValueHandler extends JsApiHandler {

	public static final int CTRL_INDEX = 77;
	public static final String NAME = "setKeyboardValue";

	@Override
	public void invokeService(final ServiceWebView apiContext, JSONObject data,
			final int callbackId) {

		try {

			// A missing or unreadable inputId or value throws JSONException, which replies
			// "fail:invalid data" before anything is posted.
			final int inputId = data.getInt("inputId");

			final String value = data.getString("value");

			final int cursor = data.optInt("cursor", -1);

			final PageWebView pageWebView = apiContext.getInterfaceManager()
					.getViewManager().getCurrentPage().getCurrentPageWebView();

			MainThreadPoster.post(new Runnable() {

				@Override
				public void run() {

					// When updateInputValue returns false, the reply is "fail:input not exists";
					// when it returns true, the reply is success.
					boolean ok = pageWebView.getNativeDeck().updateInputValue(
							inputId, value, cursor);

					if (ok) {
						sendSuccess(apiContext, callbackId);
					} else {
						sendMessage(apiContext, callbackId,
								"fail:input not exists");
					}

				}
			});

		} catch (JSONException e) {

			this.sendResult(apiContext, callbackId, "fail:invalid data", null);
		}

	}

}
