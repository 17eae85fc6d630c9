// Stand-in for the Tencent map SDK's CircleOptions.
package com.tencent.mapsdk.raster.model;

public class CircleOptions {

    LatLng center = new LatLng(0, 0);
    double radius;
    int strokeColor = 0xFF000000;
    int fillColor;
    float strokeWidth = 1;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** The radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
