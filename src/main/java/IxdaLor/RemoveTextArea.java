/*
 * Handles removeTextArea from a page. On the main thread it asks the page's native deck to remove
 * the text input described by obj, then answers the callback with success or a plain fail.
 */
package IxdaLor;

import org.json.JSONObject;

public class RemoveTextArea extends JsApiHandler {
    public static final String NAME = "removeTextArea";
    public static final int CTRL_INDEX = 119;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        // Runs on the main thread; fails whenever removeTextArea returns false.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().removeTextInput(obj)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
