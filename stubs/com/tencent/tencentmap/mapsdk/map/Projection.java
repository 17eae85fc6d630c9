// Stand-in for the Tencent map SDK's Projection: turns the map's pixels into places.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;
import com.tencent.mapsdk.raster.model.VisibleRegion;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public VisibleRegion getVisibleRegion() {
        TencentMap map = mapView.getMap();
        LatLng southwest = map.fromScreen(0, mapView.getHeight());
        LatLng northeast = map.fromScreen(mapView.getWidth(), 0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
