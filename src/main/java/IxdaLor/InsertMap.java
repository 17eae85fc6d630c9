/*
 * Handles insertMap: on the main thread it asks the page's native deck to add a map built from the
 * request, giving it a listener for camera movement. It replies success, or fail:insert map failed
 * when addMap returns false. From then on, each start and finish of a camera move becomes an
 * onMapRegionChange event to the service web view, carrying the map id and type begin or end.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InsertMap extends JsApiHandler {
    public static final String NAME = "insertMap";
    public static final int CTRL_INDEX = 2;

    public static class OnMapRegionChangeEvent extends JsEvent {
        public static final String NAME = "onMapRegionChange";
        public static final int CTRL_INDEX = 350;
    }

    /**
     * Registered once per inserted map and kept by the native map, so it keeps the page that
     * inserted the map.
     */
    static class MapRegionChangeListener implements NativeMapView.CameraChangeListener {
        PageWebView page;
        int callbackId;

        MapRegionChangeListener(final PageWebView page, int callbackId) {
            this.page = page;
            this.callbackId = callbackId;
        }

        @Override
        public void onCameraMove(int mapId) {
            JsEvent event = new OnMapRegionChangeEvent();
            Map<String, Object> map = new HashMap<>();
            map.put("mapId", mapId);
            // A move start is reported as type begin; onCameraMoveFinish sends the matching end
            // with the same mapId key.
            map.put("type", "begin");
            event.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex())
                    .setData(map)
                    .dispatch();

        }

        @Override
        public void onCameraMoveFinish(int mapId) {
            JsEvent event = new OnMapRegionChangeEvent();
            Map<String, Object> map = new HashMap<>();
            map.put("mapId", mapId);
            map.put("type", "end");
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
                // The listener is created before the map is added, so it exists whether or not the
                // add succeeds.
                if (page.getNativeDeck().addMap(obj, new MapRegionChangeListener(page, callbackId))) {
                    sendSuccess(page, callbackId);
                } else {
                    sendMessage(page, callbackId, "fail:insert map failed");
                }
            }
        });
    }
}
