package com.dordedor.utils;

import android.location.Location;

/** Receives each location fix from {@link MyLocationManagerGoogleApi}. */
public interface LocationUpdateListener {
    void onLocationUpdateListener(Location location);
}
