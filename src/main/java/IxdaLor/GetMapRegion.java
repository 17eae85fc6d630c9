/*
 * Reports the visible region of a native map on the current page. It follows the current app page
 * to its webview and then to the map chosen by the request data. Any missing step, or a null or
 * empty region, sends a failure instead of the region.
 */
package IxdaLor;

import java.util.Map;

import org.json.JSONObject;

/**
 * 返回当前地图的视野区域范围
 */
public class GetMapRegion extends JsApiHandler {

    public static final int CTRL_INDEX = -2;
    public static final String NAME = "getMapRegion";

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
        // An empty map fails just like null, so the caller never gets an ok reply that carries no
        // region fields.
        Map<String, Object> map = nativeMapView.getMapRegion();
        if (map == null || map.isEmpty()) {
            sendFail(context, headPoint);
            return;
        }
        sendOk(context, headPoint, map);
    }

}
