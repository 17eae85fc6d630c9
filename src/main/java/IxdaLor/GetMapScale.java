/*
 * Reports the zoom level of a native map on the current page. It finds the map through the current
 * app page, its webview and the request data, and replies with the level under the key "scale". A
 * missing page, webview or map, or a non-positive level, sends a failure.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 返回当前地图缩放级别
 */
public class GetMapScale extends JsApiHandler {

    public static final int CTRL_INDEX = -2;
    public static final String NAME = "getMapScale";

    @Override
    public void invokeService(ServiceWebView context, final JSONObject data, int headPoint) {
        WeAppPage weAppPage = context.getCurrentAppPage();
        if (weAppPage == null) {
            sendFail(context, headPoint);
            return;
        }
        PageWebView pageWebView = weAppPage.getCurrentPageWebView();
        if (pageWebView == null) {
            sendFail(context, headPoint);
            return;
        }
        NativeMapView nativeMapView = pageWebView.getNativeDeck().getMap(data);
        if (nativeMapView == null) {
            sendFail(context, headPoint);
            return;
        }

        int scale = nativeMapView.getMapZoomLevel();
        // A level of zero or less is taken as no valid zoom and reported as a failure; a level of
        // 16 is sent back as {"scale": 16}.
        if (scale <= 0) {
            sendFail(context, headPoint);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("scale", scale);
        sendOk(context, headPoint, map);
    }
}
