// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), written from the app's calls.
package com.google.android.gms.maps;

/** Gets the map of a {@link SupportMapFragment} once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
