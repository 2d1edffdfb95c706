// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps), written from the app's calls.
package com.google.android.gms.maps.model;

/** Where the map's camera looks: the target and the zoom level. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
