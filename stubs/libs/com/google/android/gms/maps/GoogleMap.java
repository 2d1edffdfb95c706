// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A map without tiles: it keeps its markers and camera position, shown by its fragment as text. */
public final class GoogleMap {

    private static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable onChange;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        onChange.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    /** Moves the camera (at once: there is nothing to animate). */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        onChange.run();
    }

    /** A zoom gesture: one level in, if zoom gestures are enabled. */
    void zoomIn() {
        if (uiSettings.zoomGesturesEnabled() && cameraPosition.zoom < MAX_ZOOM) {
            cameraPosition = new CameraPosition(cameraPosition.target, Math.min(MAX_ZOOM, cameraPosition.zoom + 1));
            onChange.run();
        }
    }

    String describe() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Camera at %s, zoom %.1f",
                cameraPosition.target, cameraPosition.zoom));
        for (Marker marker : markers) {
            text.append('\n').append(marker);
        }
        return text.toString();
    }
}
