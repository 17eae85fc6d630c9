/*
 * Centers a native map on the device's current position. It first requests a location fix in the
 * given coordinate type, defaulting to "gcj02". Then, on the main thread, it finds the current
 * page's map from the request data and moves its center to the fix. A failed fix, a missing page,
 * webview or map, or a refused move each end in sendFail; success is sent only after the move is
 * accepted.
 */
package IxdaLor;

import com.tencent.map.geolocation.TencentLocation;

import org.json.JSONObject;

/**
 * 平移地图中心点到当前位置
 */
public class MoveToMapLocation extends JsApiHandler {
    public static final int CTRL_INDEX = 141;
    public static final String NAME = "moveToMapLocation";

    @Override
    public void invokeService(final ServiceWebView context, final JSONObject data, final int headPoint) {

        final String type = data.optString("type", "gcj02");
        LocationHelper.getInstance().requestLocation(context.getContext(), type, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationFailed(int status, String message) {
                sendFail(context, headPoint);
            }

            @Override
            public void onLocationReceived(final TencentLocation location) {
                // The lookup runs on the main thread, which holds the map view. The page is looked
                // up only here, so it is the page that is current when the fix arrives, not the
                // one current at request time.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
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
                        // moveCenter reports whether the map took the move; false turns into a
                        // failure reply.
                        boolean success = nativeMapView.moveCenter(location.getLatitude(), location.getLongitude());
                        if (!success) {
                            sendFail(context, headPoint);
                            return;
                        }
                        sendSuccess(context, headPoint);
                    }
                });
            }
        });

    }
}
