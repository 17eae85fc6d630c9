/*
 * Obtains a single device location from the location SDK and delivers it to a LocationCallback,
 * reusing a recent fix where it can. One shared instance remembers when the last live request
 * started. A call for the manager's current coordinate type within a minute of that time gets the
 * last known location at once. Otherwise the manager is switched to the requested type if needed,
 * and a request starts whose listener removes itself after its first result.
 */
package IxdaLor;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LocationHelper instance = null;
    /**
     * Milliseconds of the last live request. Starting at 0 makes the first call always request
     * afresh.
     */
    private long lastRequestTime = 0;

    private LocationHelper(){

    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    public interface LocationCallback {
        void onLocationReceived(TencentLocation location);
        void onLocationFailed(int errorCode, String reason);
    }

    public void requestLocation(Context context, LocationCallback callback) {
        requestLocation(context, null, callback);
    }

    /**
     * type matching "wgs84" or "gcj02" (any case) picks a coordinate type. null or any other value
     * keeps the manager's current type.
     */
    public void requestLocation(Context context, String type, LocationCallback callback) {
        final TencentLocationManager manager = TencentLocationManager.getInstance(context);
        manager.removeUpdates(null);

        int tMinLocalType = manager.getCoordinateType();
        int requestLocalType = tMinLocalType;
        if ("wgs84".equalsIgnoreCase(type)) {
            // WGS84 coordinate type
            requestLocalType = 0;
        } else if ("gcj02".equalsIgnoreCase(type)) {
            // GCJ02 coordinate type
            requestLocalType = 1;
        }

        // Example: a request at t=0 followed by one with the same type at t=30000 ms returns the
        // cached fix, provided one exists.
        if(tMinLocalType == requestLocalType){
            long now = System.currentTimeMillis();
            TencentLocation lastLocation = manager.getLastKnownLocation();
            // reuse the last known location if requested within the last minute
            if ((now - lastRequestTime) < 60000L && lastLocation != null) {
                // With a null callback, the cached path is skipped and a live request is made
                // instead.
                if (callback != null) {
                    Logger.debug("LocationManager", "last known location lat:" + lastLocation.getLatitude() + ", lng:" + lastLocation.getLongitude());
                    callback.onLocationReceived(manager.getLastKnownLocation());
                    return;
                }
            }
        }else {
            manager.setCoordinateType(requestLocalType);
        }

        // The one-minute window is counted from when the request starts, not from when a result
        // arrives.
        lastRequestTime = System.currentTimeMillis();
        manager.requestLocationUpdates(TencentLocationRequest.create()
            .setInterval(2000), new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                Logger.debug("LocationManager", "request location ok, lat:" + location.getLatitude() + ", lng:" + location.getLongitude());
                manager.removeUpdates(this);
                if (callback != null) {
                    // An error code of 0 means success. Any other code goes to onLocationFailed
                    // with the SDK's reason.
                    if (error == 0) {
                        callback.onLocationReceived(location);
                    } else {
                        callback.onLocationFailed(error, reason);
                    }
                }
            }

            @Override
            public void onStatusUpdate(String provider, int status, String reason) {
            }
        });
    }
}
