// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps), written from the app's calls.
package com.google.android.gms.maps.model;

/** What a marker to add looks like and where it goes. */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    LatLng getPosition() {
        return position;
    }

    BitmapDescriptor getIcon() {
        return icon;
    }
}
