/*
 * Handles updateTextArea by asking the page's native deck, on the main thread, to update the style
 * of the text input described by obj, then answering the callback with success or a message.
 */
package IxdaLor;

import org.json.JSONObject;

public class UpdateTextArea extends JsApiHandler {
    public static final String NAME = "updateTextArea";
    public static final int CTRL_INDEX = 111;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        // Runs on the main thread. A false result is reported as "fail:textArea not exists".
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().updateTextInputStyle(obj)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendMessage(page, callbackId, "fail:textArea not exists");
                }
            }
        });
    }
}
