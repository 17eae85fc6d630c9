// Stand-in for the Tencent map SDK's TencentMap: the map's view (centre and zoom, in the web
// Mercator projection) and what is drawn on it. Moves report to the camera listener; taps on a
// marker report to the marker listener.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap implements Marker.Owner {

    static final int MIN_ZOOM = 4;
    static final int MAX_ZOOM = 19;
    private static final double TILE = 256;

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    private LatLng center = new LatLng(39.908, 116.397);
    private float zoom = 11;
    private OnMapCameraChangeListener cameraChangeListener;
    OnMarkerClickListener markerClickListener;

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public LatLng getMapCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoom;
    }

    public int getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void setCenter(LatLng center) {
        moveTo(center, zoom);
    }

    public void setZoom(int zoom) {
        moveTo(center, zoom);
    }

    public void animateTo(LatLng target) {
        moveTo(target, zoom);
    }

    public void animateCamera(CameraUpdate update) {
        LatLngBounds bounds = update.bounds;
        double[] sw = world(bounds.getSouthwest(), 0);
        double[] ne = world(bounds.getNortheast(), 0);
        int width = Math.max(1, mapView.getWidth() - 2 * update.padding);
        int height = Math.max(1, mapView.getHeight() - 2 * update.padding);
        double spanX = Math.max(ne[0] - sw[0], 1e-9);
        double spanY = Math.max(sw[1] - ne[1], 1e-9);
        double fit = Math.log(Math.min(width / spanX, height / spanY)) / Math.log(2);
        float newZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.floor(fit)));
        moveTo(fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0), newZoom);
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        mapView.invalidate();
        return circle;
    }

    @Override
    public void onOverlayChanged() {
        mapView.invalidate();
    }

    @Override
    public void onOverlayRemoved(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        circles.remove(overlay);
        mapView.invalidate();
    }

    void moveTo(LatLng target, float newZoom) {
        center = target;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        mapView.invalidate();
        CameraPosition position = new CameraPosition(center, zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    /** The place's pixel in the whole world's picture at the zoom. */
    static double[] world(LatLng p, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        double lat = Math.max(-85, Math.min(85, p.getLatitude()));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (p.getLongitude() + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** The view pixel of a place. */
    float[] toScreen(LatLng p) {
        double[] c = world(center, zoom);
        double[] w = world(p, zoom);
        return new float[]{(float) (w[0] - c[0] + mapView.getWidth() / 2.0), (float) (w[1] - c[1] + mapView.getHeight() / 2.0)};
    }

    LatLng fromScreen(float x, float y) {
        double[] c = world(center, zoom);
        return fromWorld(c[0] + x - mapView.getWidth() / 2.0, c[1] + y - mapView.getHeight() / 2.0, zoom);
    }

    /** Pixels per metre at the centre. */
    double pixelsPerMetre() {
        double size = TILE * Math.pow(2, zoom);
        return size / (40075016.686 * Math.cos(Math.toRadians(center.getLatitude())));
    }
}
