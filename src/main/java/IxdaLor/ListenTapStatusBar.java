/*
 * Accepts listenTapStatusBar from the service web view and only logs the request; the method sends
 * no reply to the callback.
 */
package IxdaLor;

import org.json.JSONObject;

public class ListenTapStatusBar extends JsApiHandler {
    public static final String NAME = "listenTapStatusBar";
    public static final int CTRL_INDEX = -2;

    @Override
    public void invokeService(final ServiceWebView apiContext, final JSONObject obj, final int callbackId) {
        Logger.debug(NAME, "invokeJsApi=" + obj);
    }
}
