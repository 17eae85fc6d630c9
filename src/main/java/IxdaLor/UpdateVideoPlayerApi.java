/*
 * Handles the updateVideoPlayer JS call. On the main thread it rewrites the request's filePath
 * through FileUtils2 for this page's app id and context. It then asks the page's native deck to
 * apply the update and replies to the page with success or "fail:input not exists" under the
 * caller's callbackId.
 */
package IxdaLor;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVideoPlayerApi extends JsApiHandler {
    public static final String NAME = "updateVideoPlayer";
    public static final int CTRL_INDEX = 87;

    @Override
    public void invokePage(final PageWebView page, final JSONObject data, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // filePath is resolved for this app before the update and overwrites the given
                    // value.
                    data.put("filePath", FileUtils2.resolveFilePath(page.getContext(), page.getAppId(), data.optString("filePath")));
                } catch (JSONException e) {
                    // A failed put is only printed, and the update still goes ahead with whatever
                    // filePath data already held.
                    e.printStackTrace();
                }
                boolean result = page.getNativeDeck().updateVideoPlayer(data);
                if (result) {
                    UpdateVideoPlayerApi.this.sendSuccess(page, callbackId);
                } else {
                    UpdateVideoPlayerApi.this.sendMessage(page, callbackId, "fail:input not exists");
                }
            }
        });
    }
}
