// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), written from the app's calls.
package com.google.android.gms.maps.model;

/** A marker on a map, made by GoogleMap.addMarker. */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("A marker needs a position");
        }
        position = options.getPosition();
        icon = options.getIcon();
    }

    @Override
    public String toString() {
        return "Marker at " + position + (icon != null ? " (" + icon + ")" : "");
    }
}
