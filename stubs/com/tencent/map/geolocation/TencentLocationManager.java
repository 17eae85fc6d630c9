// Stand-in for the Tencent location SDK's TencentLocationManager. The location is the one the
// setting "tencent.location" (a system property "latitude,longitude") gives; without it, the
// host's own location service (android.location.LocationManager) gives its fixes. Coordinates are
// passed on as they come, in either coordinate type.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    public static final int ERROR_NO_LOCATION = 404;

    private static TencentLocationManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    /** 0 for WGS84, 1 for GCJ02. */
    private int coordinateType = 1;
    private TencentLocation lastKnownLocation;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public TencentLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    /** Asks for fixes every request interval; returns 0 once asked. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        TencentLocation given = fromSetting();
        if (given != null) {
            deliver(listener, given);
            return 0;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                deliver(listener, toTencent(last));
                return 0;
            }
            LocationListener platformListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    deliver(listener, toTencent(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    listener.onStatusUpdate(provider, status, "");
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            boolean requested = false;
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
                requested = true;
            }
            if (requested) {
                listeners.put(listener, platformListener);
            } else {
                fail(listener, "no location provider");
            }
        } catch (SecurityException e) {
            fail(listener, "no location permission");
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (listener == null) {
            for (LocationListener platformListener : listeners.values()) {
                manager.removeUpdates(platformListener);
            }
            listeners.clear();
        } else if (listeners.containsKey(listener)) {
            manager.removeUpdates(listeners.remove(listener));
        }
    }

    private TencentLocation fromSetting() {
        String value = System.getProperty("tencent.location");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new TencentLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 0, 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TencentLocation toTencent(Location location) {
        return new TencentLocation(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getAccuracy());
    }

    private void deliver(final TencentLocationListener listener, final TencentLocation location) {
        lastKnownLocation = location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location, 0, "");
            }
        });
    }

    private void fail(final TencentLocationListener listener, final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new TencentLocation(0, 0, 0, 0), ERROR_NO_LOCATION, reason);
            }
        });
    }
}
