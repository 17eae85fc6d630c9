// Stand-in for the Tencent map SDK's Marker: a marker on the map; changing it redraws the map.
package com.tencent.mapsdk.raster.model;

public class Marker {

    /** The map that shows the markers, lines and circles it is told of. */
    public interface Owner {
        void onOverlayChanged();

        void onOverlayRemoved(Object overlay);
    }

    private static int nextId;

    private final Owner owner;
    private final String id;
    private final MarkerOptions options;
    private boolean infoWindowShown;
    private boolean visible = true;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
        this.id = "marker" + (nextId++);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        owner.onOverlayChanged();
    }

    public float getRotation() {
        return options.rotation;
    }

    public void setRotation(float rotation) {
        options.rotation = rotation;
        owner.onOverlayChanged();
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        owner.onOverlayChanged();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        owner.onOverlayChanged();
    }

    public void remove() {
        visible = false;
        owner.onOverlayRemoved(this);
    }
}
