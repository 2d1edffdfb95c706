// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps), written from the app's calls.
package com.google.android.gms.maps;

/** The gestures a map accepts. */
public final class UiSettings {

    private boolean zoomGesturesEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    boolean zoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
