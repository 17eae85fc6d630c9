/*
 * Handles addMapLines: on the main thread it looks up the native map named in the request and
 * passes the whole request to updatePolylines. It replies success only when the map exists and
 * that update returns true, and fail otherwise.
 */
package IxdaLor;

import org.json.JSONObject;

public class AddMapLines extends JsApiHandler {
    public static final String NAME = "addMapLines";
    public static final int CTRL_INDEX = 134;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                NativeMapView map = page.getNativeDeck().getMap(obj);
                if (map != null && map.updatePolylines(obj)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
