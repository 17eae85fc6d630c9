// Stand-in for the Tencent map SDK's UiSettings: which gestures move the map.
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

    boolean zoomGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;

    /** The stand-in map draws no logo. */
    public void setLogoPosition(int position) {
    }

    /** The stand-in map draws no scale bar. */
    public void setScaleViewPosition(int position) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
