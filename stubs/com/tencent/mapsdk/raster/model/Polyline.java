// Stand-in for the Tencent map SDK's Polyline: a line on the map.
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Polyline {

    private final Marker.Owner owner;
    private final PolylineOptions options;

    public Polyline(Marker.Owner owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public boolean isDottedLine() {
        return options.dottedLine;
    }

    public void remove() {
        owner.onOverlayRemoved(this);
    }
}
