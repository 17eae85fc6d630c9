/*
 * Handles updateInput by replying fail at once, without reading the request or changing any input.
 */
package IxdaLor;

import org.json.JSONObject;

public class UpdateInput extends JsApiHandler {
    public static final String NAME = "updateInput";
    public static final int CTRL_INDEX = 112;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        sendFail(page, callbackId);
    }
}
