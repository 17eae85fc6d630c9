/*
 * Handles updateMap by having the page's native deck apply the whole request on the main thread.
 * It replies success when updateMap returns true and fail otherwise.
 */
package IxdaLor;

import org.json.JSONObject;

public class UpdateMap extends JsApiHandler {
    public static final String NAME = "updateMap";
    public static final int CTRL_INDEX = 4;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if(page.getNativeDeck().updateMap(obj)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
