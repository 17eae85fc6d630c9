/*
 * Handles translateMapMarker from the service side. On the main thread it finds the current app
 * page and that page's webview, looks up the map named by obj in its native deck and asks the map
 * to update marker key frames, answering with success or fail.
 */
package IxdaLor;

import org.json.JSONObject;

public class TranslateMapMarker extends JsApiHandler {
    public static final String NAME = "translateMapMarker";
    public static final int CTRL_INDEX = 200;

    @Override
    public void invokeService(final ServiceWebView apiContext, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                WeAppPage page = apiContext.getCurrentAppPage();
                // Each early return keeps a failure to a single callback.
                if (page == null) {
                    sendFail(apiContext, callbackId);
                    return;
                }

                PageWebView webView = page.getCurrentPageWebView();
                if (webView == null) {
                    sendFail(apiContext, callbackId);
                    return;
                }

                NativeMapView map = webView.getNativeDeck().getMap(obj);
                // Fails when no map matches obj or updateMarkerKeyFrames returns false.
                if (map != null && map.updateMarkerKeyFrames(obj)) {
                    sendSuccess(apiContext, callbackId);
                } else {
                    sendFail(apiContext, callbackId);
                }
            }
        });
    }
}
