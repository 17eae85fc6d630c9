/*
 * Handles removeCamera from a page: on the main thread it asks the native deck to remove the
 * camera described by params, then replies success if that returns true and fail otherwise.
 */
package IxdaLor;

import org.json.JSONObject;

public class RemoveCamera extends JsApiHandler {
    public static final String NAME = "removeCamera";
    public static final int CTRL_INDEX = 330;

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().removeCamera(params)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
