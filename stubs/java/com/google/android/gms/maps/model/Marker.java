// Stand-in for the maps library's Marker: a marker on the stand-in GoogleMap, which draws nothing; it keeps its
// position, icon and tag.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The stand-in map draws no info window. */
    public void showInfoWindow() {
    }
}
