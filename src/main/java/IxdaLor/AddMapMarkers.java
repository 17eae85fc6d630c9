/*
 * Handles addMapMarkers from a page: on the main thread it finds the native map named in the
 * request and updates its markers, installing a tap listener, then replies success or fail to the
 * callback. Each later marker tap becomes an onMapMarkerClick event. That event goes to the
 * service web view, tagged with the calling page's index.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddMapMarkers extends JsApiHandler {
    public static final String NAME = "addMapMarkers";
    public static final int CTRL_INDEX = 133;

    public static class OnMapMarkerClickEvent extends JsEvent {
        public static final String NAME = "onMapMarkerClick";
        public static final int CTRL_INDEX = 142;
    }

    static class MapMarkerClickListener implements NativeMapView.MarkerTapListener {
        PageWebView page;
        int callbackId;

        MapMarkerClickListener(final PageWebView page, int callbackId) {
            this.page = page;
            this.callbackId = callbackId;
        }

        @Override
        public void onMarkerTap(int markerId, String data) {
            JsEvent event = new OnMapMarkerClickEvent();
            Map<String, Object> map = new HashMap<>();
            // The tapped marker's id is sent under the key mapId, alongside the marker's data
            // string.
            map.put("mapId", markerId);
            map.put("data", data);
            event.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex())
                    .setData(map)
                    .dispatch();
        }
    }

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                NativeMapView map = page.getNativeDeck().getMap(obj);
                // A missing map and a false result from updateMarkers give the same fail reply.
                if (map != null && map.updateMarkers(obj, new MapMarkerClickListener(page, callbackId))) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
