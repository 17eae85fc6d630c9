/*
 * Asks a page's native component layer, on the main thread, to remove the video player described
 * by the request data. It replies with success, or with a fail message saying the input does not
 * exist; only page calls are handled here.
 */
package IxdaLor;

import org.json.JSONObject;

public class RemoveVideoPlayerApi extends JsApiHandler {
    public static final String NAME = "removeVideoPlayer";
    public static final int CTRL_INDEX = 7;

    @Override
    public void invokePage(final PageWebView page, final JSONObject data, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                boolean result = page.getNativeDeck().removeVideoPlayer(data);
                if (result) {
                    RemoveVideoPlayerApi.this.sendSuccess(page, callbackId);
                } else {
                    RemoveVideoPlayerApi.this.sendMessage(page, callbackId, "fail:input not exists");
                }
            }
        });
    }
}
