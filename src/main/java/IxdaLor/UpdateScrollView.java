/*
 * Handles updateScrollView from a page: on the main thread the native deck's updateScrollView gets
 * params, and its boolean result picks a success or fail reply.
 */
package IxdaLor;

import org.json.JSONObject;

public class UpdateScrollView extends JsApiHandler {
    public static final String NAME = "updateScrollView";

    /**
     * Registers with index 447 through init rather than through a CTRL_INDEX field.
     */
    public UpdateScrollView() {
        init(NAME, 447);
    }

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().updateScrollView(params)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
