/*
 * Handles includeMapPoints: on the main thread it finds the native map named in the request and
 * passes the request to includePoints. It replies success only when the map exists and that call
 * returns true.
 */
package IxdaLor;

import org.json.JSONObject;

public class IncludeMapPoints extends JsApiHandler {
    public static final String NAME = "includeMapPoints";
    public static final int CTRL_INDEX = 136;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                NativeMapView map = page.getNativeDeck().getMap(obj);
                if (map != null && map.includePoints(obj)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
