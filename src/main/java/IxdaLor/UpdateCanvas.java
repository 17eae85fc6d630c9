package IxdaLor;

import org.json.JSONObject;

public class UpdateCanvas extends JsApiHandler {
    public static final int CTRL_INDEX = 83;
    public static final String NAME = "updateCanvas";

    @Override
    public void invokePage(final PageWebView pageWebView, final JSONObject jo, final int callbackId) {
        MainThreadPoster.post(new Runnable() {

            @Override
            public void run() {
                if (pageWebView.getNativeDeck().showCanvas(jo)) {
                    sendSuccess(pageWebView, callbackId);
                } else {
                    sendMessage(pageWebView, callbackId, "fail:input not exists");
                }
            }
        });
    }
}
