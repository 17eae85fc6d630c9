/*
 * Handles removeTextView from a page: on the main thread the native deck's removeView2 gets
 * params, and a true result sends success while false sends fail.
 */
package IxdaLor;

import org.json.JSONObject;

public class RemoveTextView extends JsApiHandler {
    public static final String NAME = "removeTextView";
    public static final int CTRL_INDEX = 255;

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().removeView2(params)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
