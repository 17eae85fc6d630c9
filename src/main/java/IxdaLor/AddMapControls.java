/*
 * Handles the addMapControls call from a page: on the main thread it finds the native map named in
 * the request, installs its controls along with a tap listener, and replies success or fail
 * through the call's callback. Each later tap on a control becomes an onMapControlClick event.
 * That event is sent to the service web view and tagged with the index of the page that made the
 * call.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddMapControls extends JsApiHandler {
    public static final String NAME = "addMapControls";
    public static final int CTRL_INDEX = 140;

    public static class OnMapControlClickEvent extends JsEvent {
        public static final String NAME = "onMapControlClick";
        public static final int CTRL_INDEX = 143;
    }

    static class MapControlClickListener implements NativeMapView.ControlTapListener {
        PageWebView page;
        int callbackId;

        MapControlClickListener(final PageWebView page, int callbackId) {
            this.page = page;
            this.callbackId = callbackId;
        }

        @Override
        public void onControlTap(int controlId, String data) {
            JsEvent event = new OnMapControlClickEvent();
            Map<String, Object> map = new HashMap<>();
            // The tapped control's id is sent under the key mapId, together with the control's
            // data string.
            map.put("mapId", controlId);
            map.put("data", data);
            event.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex())
                    .setData(map)
                    .dispatch();
        }
    }

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        // Map lookup and update run in a task posted to the main thread, so the reply is sent only
        // when that task runs.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                NativeMapView map = page.getNativeDeck().getMap(obj);
                // A missing map and a false result from updateControls both end in the same fail
                // reply.
                if (map != null && map.updateControls(obj, new MapControlClickListener(page, callbackId))) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
