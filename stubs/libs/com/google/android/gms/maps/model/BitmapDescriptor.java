// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps), written from the app's calls.
package com.google.android.gms.maps.model;

/** A marker image; here the default marker in a hue. */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "default marker, hue " + hue;
    }
}
