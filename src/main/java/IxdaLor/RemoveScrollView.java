/*
 * Handles removeScrollView from a page: on the main thread the native deck's removeElement gets
 * params, and its boolean result chooses a success or fail reply.
 */
package IxdaLor;

import org.json.JSONObject;

public class RemoveScrollView extends JsApiHandler {
    public static final String NAME = "removeScrollView";

    /**
     * Registers the name with index 448 through init instead of a CTRL_INDEX constant.
     */
    public RemoveScrollView() {
        init(NAME, 448);

    }

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().removeElement(params)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
