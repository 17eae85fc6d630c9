/*
 * Handles removeMapMarkers: on the main thread it finds the native map named in the request and
 * passes the request to removeMarkers. It replies success only when the map exists and that call
 * returns true.
 */
package IxdaLor;

import org.json.JSONObject;

public class RemoveMapMarkers extends JsApiHandler {
    public static final String NAME = "removeMapMarkers";
    public static final int CTRL_INDEX = 343;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                NativeMapView map = page.getNativeDeck().getMap(obj);
                if (map != null && map.removeMarkers(obj)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
