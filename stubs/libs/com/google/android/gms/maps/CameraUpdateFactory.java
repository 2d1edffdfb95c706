// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps), written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Camera moves. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on the point at the zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
