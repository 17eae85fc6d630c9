/*
 * Reports the center of a native map on the current page. It walks from the current app page to
 * its page webview, then to the map selected by the request data, and sends that map's center
 * location. A missing link at any step, or a null or empty result, ends the call with sendFail.
 */
package IxdaLor;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取地图中心点位置
 */
public class GetMapCenterLocation extends JsApiHandler {
    public static final int CTRL_INDEX = 144;
    public static final String NAME = "getMapCenterLocation";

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
        // The request data selects which map on the page is meant; null means no map matched.
        NativeMapView nativeMapView = pageWebView.getNativeDeck().getMap(data);
        if (nativeMapView == null) {
            sendFail(context, headPoint);
            return;
        }
        Map<String, Object> map = nativeMapView.getMapCenterLocation();
        if (map == null || map.isEmpty()) {
            sendFail(context, headPoint);
            return;
        }
        sendOk(context, headPoint, map);
    }
}
