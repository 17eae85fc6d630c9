// Stand-in for the Tencent map SDK's LatLngBounds: the box that holds some points.
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class LatLngBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    public static class Builder {

        private double south = Double.NaN;
        private double north;
        private double west;
        private double east;

        public Builder include(List<LatLng> points) {
            for (LatLng p : points) {
                if (Double.isNaN(south)) {
                    south = north = p.getLatitude();
                    west = east = p.getLongitude();
                } else {
                    south = Math.min(south, p.getLatitude());
                    north = Math.max(north, p.getLatitude());
                    west = Math.min(west, p.getLongitude());
                    east = Math.max(east, p.getLongitude());
                }
            }
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
