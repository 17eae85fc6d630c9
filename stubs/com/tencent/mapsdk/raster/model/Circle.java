// Stand-in for the Tencent map SDK's Circle: a circle on the map.
package com.tencent.mapsdk.raster.model;

public class Circle {

    private final Marker.Owner owner;
    private final CircleOptions options;

    public Circle(Marker.Owner owner, CircleOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }

    public void remove() {
        owner.onOverlayRemoved(this);
    }
}
