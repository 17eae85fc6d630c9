/*
 * Answers getLocation by asking LocationHelper for one location fix and sending its latitude,
 * longitude, speed and accuracy to the mini-app's callback, or a failure if the fix fails. The
 * coordinate type defaults to "gcj02" when the request has none.
 */
package IxdaLor;

import com.tencent.map.geolocation.TencentLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信应用 获取位置的API
 */
public class GetLocation extends JsApiHandler {
    public static final int CTRL_INDEX = 37;
    public static final String NAME = "getLocation";

    @Override
    public void invokeService(final ServiceWebView context, JSONObject data, final int headPoint) {
        final String type = data.optString("type", "gcj02");
        LocationHelper.getInstance().requestLocation(context.getContext(), type, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationFailed(int status, String message) {
                sendFail(context, headPoint);
            }

            @Override
            public void onLocationReceived(TencentLocation location) {
                // This local map hides the request's data parameter. The fix's single accuracy
                // value is reported for accuracy, verticalAccuracy and horizontalAccuracy alike.
                Map<String, Object> data = new HashMap<>();
                data.put("latitude", location.getLatitude());
                data.put("longitude", location.getLongitude());
                data.put("speed", location.getSpeed());
                data.put("accuracy", location.getAccuracy());
                data.put("verticalAccuracy", location.getAccuracy());
                data.put("horizontalAccuracy", location.getAccuracy());
                sendOk(context, headPoint, data);
            }
        });
    }
}
