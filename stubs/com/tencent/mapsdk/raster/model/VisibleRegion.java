// Stand-in for the Tencent map SDK's VisibleRegion: the part of the earth the map shows.
package com.tencent.mapsdk.raster.model;

public class VisibleRegion {

    private final LatLngBounds bounds;

    public VisibleRegion(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public LatLngBounds getLatLngBounds() {
        return bounds;
    }
}
