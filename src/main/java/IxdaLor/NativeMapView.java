/*
 * Wraps the map SDK view so that JSON commands can drive it: centering, zoom, markers, overlay
 * controls, polylines, circles, camera fitting and a live location marker that turns with the
 * compass. The create method or the constructor sets up the view, and then the update, remove and
 * include methods each read one JSON object and change the map, mostly returning false when
 * parsing or drawing throws. Markers, marker data, controls, lines and circles are kept in the
 * shared cache map under string keys, so each call can find and replace what an earlier call drew.
 * Camera and marker taps are sent to the listeners with mapId, and attaching to or detaching from
 * a window starts or stops the map lifecycle, the compass listener and any pending location
 * request.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralerio.weappimpl.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeMapView extends MapView {
    /**
     * Callback for taps on overlay image controls; data is the control's "data" string from
     * updateControls.
     */
    public interface ControlTapListener {
        void onControlTap(int mapId, String data);
    }

    /**
     * Callback for marker taps; data is the "data" string stored for the tapped marker, or "" when
     * there is none.
     */
    public interface MarkerTapListener {
        void onMarkerTap(int mapId, String data);
    }

    /**
     * Forwards the map's camera events: onCameraMove fires while the camera changes and
     * onCameraMoveFinish fires when the change ends.
     */
    public interface CameraChangeListener {
        void onCameraMove(int mapId);
        void onCameraMoveFinish(int mapId);
    }

    private int mapId;
    private InterfaceManager resourceLoader;
    /**
     * Shared store for drawn objects under the keys "marker" (caller id to Marker), "marker_data"
     * (SDK marker id to tap data), "map_controls", "map_line" and "map_circle"; it is cleared on
     * detach.
     */
    private Map<String, Object> cache = new ConcurrentHashMap<>();
    /**
     * Screen density factor; the JSON sizes, offsets, widths and padding are multiplied by it to
     * get pixels.
     */
    private float density;
    private MarkerTapListener markerTapListener;
    private CameraChangeListener cameraChangeListener;
    /**
     * Created lazily by locationRunnable the first time a valid location arrives; the compass
     * listener only rotates it once it exists.
     */
    private Marker locationMarker;
    /**
     * Assigned in the constructor; onAttachedToWindow depends on it being set already.
     */
    private SensorManager sensorManager;

    /**
     * The view is built before mapId is read, so a JSON object without an integer "mapId" makes
     * this return null and the new view is dropped; otherwise the initial props are applied at
     * once.
     */
    public static NativeMapView create(Context context, InterfaceManager fileLoader, JSONObject jsonObject, CameraChangeListener listener) {
        NativeMapView mapView = new NativeMapView(context, fileLoader, listener);
        try {
            mapView.setMapId(jsonObject.getInt("mapId"));
        } catch (JSONException e) {
            return null;
        }
        mapView.updateProps(jsonObject);
        return mapView;
    }

    /**
     * A NaN coordinate, which optDouble returns for a missing key, fails both checks because every
     * comparison with NaN is false, so missing centers and keyframes are skipped. For example,
     * latitude 91 or longitude -180.5 are rejected, while exactly 90 and 180 pass.
     */
    private boolean isValidLatLng(double latitude, double longitude) {
        if (!(Math.abs(latitude) <= 90.0f)) {
            return false;
        }
        if (!(Math.abs(longitude) <= 180.0f)) {
            return false;
        }

        return true;
    }

    public Map<String, Object> getMapCenterLocation() {
        Map<String, Object> info = new HashMap<>();
        LatLng latlng = getMap().getMapCenter();
        info.put("latitude", latlng.getLatitude());
        info.put("longitude", latlng.getLongitude());
        return info;
    }

    public int getMapId() {
        return mapId;
    }

    /**
     * Reads the visible bounds from the projection and returns them as nested maps, "northeast"
     * and "southwest", each with "latitude" and "longitude".
     */
    public Map<String, Object> getMapRegion() {
        Map<String, Object> region = new HashMap<>();
        LatLngBounds bound = getProjection().getVisibleRegion().getLatLngBounds();

        LatLng northeast = bound.getNortheast();
        Map<String, Object> northeastPoint = new HashMap<>();
        northeastPoint.put("latitude", northeast.getLatitude());
        northeastPoint.put("longitude", northeast.getLongitude());
        region.put("northeast", northeastPoint);

        LatLng southwest = bound.getSouthwest();
        Map<String, Object> southwestPoint = new HashMap<>();
        southwestPoint.put("latitude", southwest.getLatitude());
        southwestPoint.put("longitude", southwest.getLongitude());
        region.put("southwest", southwestPoint);
        return region;
    }

    public int getMapZoomLevel() {
        TencentMap tencentMap = getMap();
        return (int) tencentMap.getZoomLevel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the map lifecycle, then listens to the orientation sensor at UI rate to turn the
        // location marker.
        onResume();
        sensorManager.registerListener(compassListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops all cached overlay references, unregisters the compass and cancels any location
        // request that is still pending, then runs pause, stop and destroy in that order to end
        // the map lifecycle.
        cache.clear();
        sensorManager.unregisterListener(compassListener);
        removeCallbacks(locationRunnable);
        onPause();
        onStop();
        onDestroy();
    }

    /**
     * Sets up the UI settings and wires the camera and marker click listeners; mapId is read
     * inside the callbacks, so it can be set after construction.
     */
    public NativeMapView(Context context, InterfaceManager fileLoader, CameraChangeListener listener) {
        super(context);
        resourceLoader = fileLoader;
        cameraChangeListener = listener;
        density = DensityUtils2.getDensity(getContext());
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        UiSettings uiSettings = getUiSettings();
        // The logo and scale view positions are raw SDK position codes.
        uiSettings.setLogoPosition(1);
        uiSettings.setScaleViewPosition(0);
        //缩放手势
        uiSettings.setZoomGesturesEnabled(true);
        //平移手势
        uiSettings.setScrollGesturesEnabled(true);
        getMap().setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraMove(mapId);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraMoveFinish(mapId);
                }
            }
        });
        getMap().setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers with a non-empty title (the "name" from updateMarkers) toggle their
                // info window on tap.
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                }
                String data = null;
                // The data is looked up by the SDK marker id, not by the caller's id, which is why
                // updateMarkers keys marker_data by marker.getId().
                Map<String, String> marker_data = (Map<String, String>) cache.get("marker_data");
                if (marker_data != null) {
                    data = marker_data.get(marker.getId());
                }
                if (data == null) {
                    data = "";
                }
                if (markerTapListener != null) {
                    markerTapListener.onMarkerTap(mapId, data);
                }
                // Returning true consumes the click, so the map does not run its own default
                // marker handling.
                return true;
            }
        });
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    /**
     * Invalid coordinates return false and leave the map unchanged. A visible location marker is
     * moved along to the new center before the camera animates there.
     */
    public boolean moveCenter(double latitude, double longitude) {
        if (!isValidLatLng(latitude, longitude)) {
            return false;
        }
        LatLng target = new LatLng(latitude, longitude);
        TencentMap tencentMap = getMap();
        if (locationMarker != null && locationMarker.isVisible()) {
            locationMarker.setPosition(target);
        }
        tencentMap.animateTo(target);
        return true;
    }

    /**
     * Missing or out-of-range center and scale values are skipped instead of applied; optInt gives
     * 0 for a missing "scale", which is used only if 0 lies within the map's zoom range. The
     * method always returns true.
     */
    public boolean updateProps(JSONObject jsonObject) {
        TencentMap tencentMap = getMap();
        double latitude = jsonObject.optDouble("centerLatitude");
        double longitude = jsonObject.optDouble("centerLongitude");
        int scale = jsonObject.optInt("scale");
        if (isValidLatLng(latitude, longitude)) {
            tencentMap.setCenter(new LatLng(latitude, longitude));
        }

        boolean isValidScale = scale >= getMap().getMinZoomLevel() && scale <= getMap().getMaxZoomLevel();
        if (isValidScale) {
            tencentMap.setZoom(scale);
        }
        if (jsonObject.optBoolean("showLocation")) {
            // Removing the callback first means repeated showLocation updates restart the 2-second
            // delay instead of queuing several location requests.
            removeCallbacks(locationRunnable);
            postDelayed(locationRunnable, 2000);
        }
        // Markers added from "covers" are not stored in the cache, so they are never replaced or
        // removed by the later marker methods, and each call adds them again.
        JSONArray array = jsonObject.optJSONArray("covers");
        if (array != null && array.length() > 0) {
            try {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    MarkerOptions options = new MarkerOptions();
                    JSONObject o = array.getJSONObject(i);
                    LatLng position = new LatLng(o.optDouble("latitude"), o.optDouble("longitude"));
                    options.position(position);
                    String icon = o.optString("iconPath");
                    if (!TextUtils.isEmpty(icon)) {
                        // Icon paths are made absolute before reading, so "img/a.png" becomes
                        // "/img/a.png".
                        if (!icon.startsWith("/")) {
                            icon = "/" + icon;
                        }
                        WxAppPackage appInfo = resourceLoader.getAppInfo();
                        byte[] data = appInfo.readPage(icon);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    tencentMap.addMarker(options);
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    public boolean updateControls(JSONObject jsonObject, ControlTapListener listener) {
        try {
            if (jsonObject.has("controls")) {
                // Controls are added as siblings of the map, so the parent must be a FrameLayout;
                // any other parent throws here and the method returns false.
                FrameLayout parent = (FrameLayout) getParent();
                List<ImageView> controls = (List<ImageView>) cache.get("map_controls");
                if (controls == null) {
                    controls = new ArrayList<>();
                    cache.put("map_controls", controls);
                }
                // Each call with a "controls" key first removes every control made by the previous
                // call, so the list replaces the old one instead of adding to it.
                if (!controls.isEmpty()) {
                    for (ImageView control : controls) {
                        parent.removeView(control);
                    }
                    controls.clear();
                }
                JSONArray controlArr = jsonObject.getJSONArray("controls");
                int len = controlArr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject o = controlArr.getJSONObject(i);
                    String icon = o.optString("iconPath");
                    ImageView iv = new ImageView(getContext());
                    // Size defaults to the bitmap's pixel size and stays 0 by 0 when there is no
                    // icon and no explicit size.
                    int height = 0;
                    int width = 0;
                    if (!TextUtils.isEmpty(icon)) {
                        if (!icon.startsWith("/")) {
                            icon = "/" + icon;
                        }
                        WxAppPackage appInfo = resourceLoader.getAppInfo();
                        byte[] data = appInfo.readPage(icon);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        iv.setImageBitmap(bitmap);
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    JSONObject position = o.getJSONObject("position");
                    if (position.has("width")) {
                        // An explicit size overrides the bitmap's size after scaling, e.g. width
                        // 40 at density 2.0 gives 80 px.
                        width = (int) (position.optInt("width") * density);
                    }
                    if (position.has("height")) {
                        height = (int) (position.optInt("height") * density);
                    }
                    int top = (int) (position.optInt("top") * density);
                    int left = (int) (position.optInt("left") * density);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    // Controls are placed by top and left margins only, measured from the parent's
                    // top-left corner.
                    params.setMargins(left, top, 0, 0);
                    parent.addView(iv, params);
                    controls.add(iv);
                    // Only controls marked clickable get a handler; the listener and data captured
                    // here are used on each tap.
                    if (o.optBoolean("clickable")) {
                        final String data = o.optString("data");
                        iv.setClickable(true);
                        iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onControlTap(mapId, data);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // A missing "position" or an unreadable icon ends the loop; controls added before that
            // point stay in the parent and in the cached list.
            return false;
        }
        return true;
    }

    public boolean updateMarkers(JSONObject jsonObject, MarkerTapListener listener) {
        // The tap listener is replaced on every call, even when the JSON has no "markers" key.
        markerTapListener = listener;
        try {
            if (jsonObject.has("markers")) {
                Map<String, Marker> markers = (Map<String, Marker>) cache.get("marker");
                Map<String, String> marker_data = (Map<String, String>) cache.get("marker_data");
                if (markers == null) {
                    markers = new HashMap<>();
                }
                if (marker_data == null) {
                    marker_data = new HashMap<>();
                }
                // "clear" defaults to true, so unless the caller passes false, every cached marker
                // is removed before the new ones are added. The cached maps are cleared in place,
                // so this holds even when nothing new is stored afterwards.
                if (jsonObject.optBoolean("clear", true)) {
                    for (Marker value : markers.values()) {
                        value.remove();
                    }
                    markers.clear();
                    marker_data.clear();
                }

                JSONArray array = jsonObject.getJSONArray("markers");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject o = array.getJSONObject(i);
                    // getString and getDouble throw when "id", "latitude" or "longitude" is
                    // missing, which ends the call with false after the earlier markers were
                    // already added.
                    String id = o.getString("id");
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(o.getDouble("latitude"), o.getDouble("longitude")))
                            .title(o.optString("name"));
                    JSONObject anchor = o.optJSONObject("anchor");
                    if (anchor != null) {
                        options.anchor((float) anchor.optDouble("x"), (float) anchor.optDouble("y"));
                    }
                    String icon = o.optString("iconPath");
                    if (!TextUtils.isEmpty(icon)) {
                        if (!icon.startsWith("/")) {
                            icon = "/" + icon;
                        }
                        WxAppPackage appInfo = resourceLoader.getAppInfo();
                        byte[] data = appInfo.readPage(icon);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            int w = o.optInt("width");
                            int h = o.optInt("height");
                            // The icon is scaled only when both width and height are positive,
                            // e.g. 20 by 30 at density 3.0 becomes 60 by 90 px; if decoding
                            // returns null, the SDK default icon is kept.
                            if (w > 0 && h > 0) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * density),
                                        (int) (h * density), true);
                            }
                            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                    int rotate = o.optInt("rotate");
                    options.rotation(rotate);
                    Marker marker = getMap().addMarker(options);
                    // An empty id falls back to the new marker's hash code, so such markers can
                    // still be cached but cannot be addressed by a caller id.
                    if (TextUtils.isEmpty(id)) {
                        id = String.valueOf(marker.hashCode());
                    }
                    // A repeated id replaces the older marker on the map and drops that marker's
                    // tap data, so each id maps to at most one marker.
                    Marker previous = markers.put(id, marker);
                    if (previous != null) {
                        previous.remove();
                        marker_data.remove(previous.getId());
                    }
                    marker_data.put(marker.getId(), o.optString("data"));
                }
                // Fresh maps are stored only if they hold at least one marker; an empty result
                // leaves the cache as it was.
                if (!markers.isEmpty()) {
                    cache.put("marker", markers);
                    cache.put("marker_data", marker_data);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Removes the listed ids from the cache and the map; unknown ids are ignored. It returns false
     * if no markers are cached, and true if the JSON has no "markers" key.
     */
    public boolean removeMarkers(JSONObject jsonObject) {
        if (jsonObject.has("markers")) {
            Map<String, Marker> markers = (Map<String, Marker>) cache.get("marker");
            if (markers == null || markers.isEmpty()) {
                return false;
            }
            try {
                JSONArray array = jsonObject.getJSONArray("markers");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    Marker marker = markers.remove(array.getString(i));
                    if (marker != null) {
                        marker.remove();
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every keyframe is applied at once in order, so the marker ends at the last valid position,
     * with no animation between frames.
     */
    public boolean updateMarkerKeyFrames(JSONObject jsonObject) {
        try {
            String markerId = jsonObject.optString("markerId");
            Map<String, Marker> markers = (Map<String, Marker>) cache.get("marker");
            Marker targetMarker;
            if (markers == null || markers.isEmpty()) {
                return false;
            } else {
                targetMarker = markers.get(markerId);
            }
            if (targetMarker == null) {
                return false;
            }
            JSONArray keyFrames = jsonObject.getJSONArray("keyFrames");
            int len = keyFrames.length();
            for (int i = 0; i < len; i++) {
                JSONObject keyFrame = keyFrames.getJSONObject(i);
                float rotation = (float) keyFrame.optDouble("rotate");
                // Only positive angles are applied; 0, negative values and a missing "rotate"
                // (NaN) leave the rotation unchanged.
                if (rotation > 0) {
                    targetMarker.setRotation(rotation);
                }
                double targetLatitude = keyFrame.optDouble("latitude");
                double targetLongitude = keyFrame.optDouble("longitude");
                if (isValidLatLng(targetLatitude, targetLongitude)) {
                    targetMarker.setPosition(new LatLng(targetLatitude, targetLongitude));
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean updatePolylines(JSONObject jsonObject) {
        try {
            if (jsonObject.has("lines")) {
                List<Polyline> polylines = (List<Polyline>) cache.get("map_line");
                if (polylines == null) {
                    polylines = new ArrayList<>();
                    cache.put("map_line", polylines);
                }
                // As with controls, each "lines" update first removes all lines drawn by the
                // previous one.
                if (!polylines.isEmpty()) {
                    for (Polyline line : polylines) {
                        line.remove();
                    }
                    polylines.clear();
                }
                JSONArray array = jsonObject.getJSONArray("lines");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject line = array.getJSONObject(i);
                    JSONArray points = line.getJSONArray("points");
                    int pCount = points.length();
                    List<LatLng> allPoints = new ArrayList<>();
                    for (int pIndex = 0; pIndex < pCount; pIndex++) {
                        JSONObject p = points.getJSONObject(pIndex);
                        allPoints.add(new LatLng(p.optDouble("latitude"), p.optDouble("longitude")));
                    }
                    // A missing or unparseable "color" makes parseColor throw, ending the call
                    // with false; lines drawn before it stay on the map and in the cached list.
                    int color = Color.parseColor(line.optString("color"));
                    float width = (float) line.optDouble("width");
                    boolean dottedLine = line.optBoolean("dottedLine");

                    Polyline polyline = getMap().addPolyline(new PolylineOptions()
                            .addAll(allPoints)
                            .color(color)
                            .width(width * density)
                            .setDottedLine(dottedLine));
                    polylines.add(polyline);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean updateCircles(JSONObject jsonObject) {
        try {
            if (jsonObject.has("circles")) {
                List<Circle> circles = (List<Circle>) cache.get("map_circle");
                if (circles == null) {
                    circles = new ArrayList<>();
                    cache.put("map_circle", circles);
                }
                // Each "circles" update first removes every circle from the previous one.
                if (!circles.isEmpty()) {
                    for (Circle line : circles) {
                        line.remove();
                    }
                    circles.clear();
                }
                JSONArray array = jsonObject.getJSONArray("circles");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject circle = array.getJSONObject(i);
                    LatLng latLng = new LatLng(circle.optDouble("latitude"), circle.optDouble("longitude"));
                    // Stroke and fill colors default to "#000000" when absent; radius is read as
                    // an int and the stroke width is passed as given, without density scaling.
                    int color = Color.parseColor(circle.optString("color", "#000000"));
                    int fillColor = Color.parseColor(circle.optString("fillColor", "#000000"));
                    int radius = circle.optInt("radius");
                    float width = (float) circle.optDouble("strokeWidth");

                    Circle circleLg = getMap().addCircle(new CircleOptions()
                            .center(latLng)
                            .strokeColor(color)
                            .fillColor(fillColor)
                            .radius(radius)
                            .strokeWidth(width));
                    circles.add(circleLg);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean includePoints(JSONObject jsonObject) {
        try {
            if (jsonObject.has("points")) {
                List<LatLng> allPoints = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("points");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject p = array.getJSONObject(i);
                    allPoints.add(new LatLng(p.getDouble("latitude"), p.getDouble("longitude")));
                }
                int padding = 0;
                JSONArray paddingArr = jsonObject.optJSONArray("padding");
                if (paddingArr != null && paddingArr.length() > 0) {
                    // Only the first padding value is used, for all sides, scaled by density; e.g.
                    // [10, 20] at density 2.0 gives 20 px.
                    padding = (int) (paddingArr.optDouble(0) * density);
                }
                // An empty point list leaves the camera where it is, but the method still returns
                // true.
                if (!allPoints.isEmpty()) {

                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(allPoints).build();

                    getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Runs once per post from updateProps: it asks LocationHelper for a single location and, on a
     * valid fix, creates the location marker if needed, moves it and animates the camera there.
     */
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            LocationHelper.getInstance().requestLocation(getContext(), new LocationHelper.LocationCallback() {
                @Override
                public void onLocationReceived(TencentLocation tencentLocation) {
                    double latitude = tencentLocation.getLatitude();
                    double longitude = tencentLocation.getLongitude();
                    if (isValidLatLng(latitude, longitude)) {
                        LatLng target = new LatLng(latitude, longitude);
                        if (locationMarker == null) {
                            MarkerOptions options = new MarkerOptions();
                            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.weapp_navigation));
                            // Centering the anchor lets the icon rotate around the location point
                            // when the compass turns it.
                            options.anchor(0.5f, 0.5f);
                            options.rotation(0);
                            locationMarker = getMap().addMarker(options);
                        }
                        locationMarker.setPosition(target);
                        getMap().animateTo(target);
                    }
                }

                @Override
                public void onLocationFailed(int errCode, String info) {
                    // A failed lookup is only logged; the marker and camera stay as they are.
                    Logger.debug("NativeMapView", "location fail:" + info);
                }
            });
        }
    };

    /**
     * Turns the location marker to match the device heading, at most once every 200 ms and only
     * for changes of more than 3 degrees.
     */
    private SensorEventListener compassListener = new SensorEventListener() {
        private float lastAngle = 0f;
        // Starting at 200 rather than the current time makes the first event pass the interval
        // check, since the current time minus 200 is far above 200.
        private long lastUpdate = 200;

        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;
            if (sensor.getType() == Sensor.TYPE_ORIENTATION && locationMarker != null) {
                long currentTimeMillis = System.currentTimeMillis();
                long timeInterval = currentTimeMillis - lastUpdate;
                float value = event.values[0];
                float angle;
                if (value > 0) {
                    angle = value % 360.0f;
                } else {
                    // Negative headings are shifted up by whole turns before the modulo; e.g. -30
                    // gives n = 1 and (360 - 30) % 360 = 330, and -400 gives n = 2 and 720 - 400 =
                    // 320.
                    int n = (int) value * -1 / 360 + 1;
                    angle = ((n * 360 + value) % 360.0f);
                }

                if (timeInterval > 200) {
                    if (Math.abs(angle - lastAngle) > 3.0f) {
                        // unwrap across the 0/360 boundary so the rotation takes the short way
                        float rotation = angle;
                        // Moving from 10 to 350 degrees sets rotation to -10, and moving from 350
                        // to 10 shifts lastAngle to -10. In both cases the two values are 20
                        // degrees apart instead of 340.
                        if ((lastAngle >= 0.0f && lastAngle <= 45.0f) &&
                                (angle >= 315 && angle < 360)) {
                            rotation = angle - 360.0F;
                        }
                        if ((lastAngle >= 315.0f && lastAngle < 360.0F) &&
                                (angle >= 0 && angle <= 45)) {
                            lastAngle = lastAngle - 360.0F;
                        }
                        locationMarker.setRotation(lastAngle);
                        locationMarker.setRotation(rotation);
                        // The normalized angle, not the unwrapped rotation, is stored, so the next
                        // comparison again uses the range 0 to 360.
                        lastAngle = angle;
                        lastUpdate = System.currentTimeMillis();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
}
