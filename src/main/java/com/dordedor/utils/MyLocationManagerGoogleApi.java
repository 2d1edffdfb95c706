/*
 * Registers itself as a LocationListener with whichever of the GPS and network providers are
 * currently enabled, and forwards every fix to the single LocationUpdateListener given to
 * startLocation. startLocation has to come first, because onLocationChanged, onProviderEnabled and
 * showLocationSettingDialog all depend on the listener it stores. When no provider is on, the user
 * is sent to the system location settings once, with REQUEST_LOCATION_SETTINGS. A later call to
 * showLocationSettingDialog restarts updates if a provider has since come on. stopLocation
 * unregisters from all providers at once.
 */
package com.dordedor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dordedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Location fixes from the platform's GPS and network providers, handed to a
 * {@link LocationUpdateListener}. When location is off it opens the location settings for
 * result with request code 22.
 */
public class MyLocationManagerGoogleApi implements LocationListener {

    private static final String TAG = "MyLocationManager";
    public static final int REQUEST_LOCATION_SETTINGS = 22;

    private final Activity activity;
    private final LocationManager locationManager;
    private LocationUpdateListener listener;
    /**
     * Set when the settings screen is opened and never cleared, so each instance opens settings at
     * most once.
     */
    private boolean settingsOpened;

    public MyLocationManagerGoogleApi(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Requests updates from each enabled provider and delivers the newest last known fix at once. */
    public void startLocation(LocationUpdateListener listener) {
        this.listener = listener;
        // Checked again on each call; when both providers are off, no update is requested.
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            showLocationSettingDialog();
            return;
        }
        Location newest = null;
        for (String provider : providers) {
            Location last = request(provider);
            // Updates are requested from every enabled provider, even one with no cached fix, and
            // the cached fix with the latest time wins. A GPS fix at time 5000 beats a network fix
            // at 1000.
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            // Delivered synchronously, before startLocation returns.
            listener.onLocationUpdateListener(newest);
        }
    }

    public void stopLocation() {
        // removeUpdates(this) drops this object's registration with every provider; startLocation
        // registers it again.
        locationManager.removeUpdates(this);
    }

    /**
     * Resumes updates when location is on again; otherwise opens the location settings once.
     * Coming back with location still off only shows a toast, so the user is not sent back in.
     */
    public void showLocationSettingDialog() {
        if (!enabledProviders().isEmpty()) {
            if (listener != null) {
                // Calling startLocation again re-requests each provider. The platform replaces an
                // existing registration of the same LocationListener instead of adding a second
                // one.
                startLocation(listener);
            }
        } else if (settingsOpened) {
            Toast.makeText(activity, R.string.cannot_fetch_location, Toast.LENGTH_SHORT).show();
        } else if (!activity.isFinishing()) {
            settingsOpened = true;
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    REQUEST_LOCATION_SETTINGS);
        }
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    @SuppressLint("MissingPermission")
    private Location request(String provider) {
        try {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
            // produces. Fixes arrive on the main looper, whatever thread calls this.
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onLocationUpdateListener(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // An AVAILABLE status is handled the same way as the provider being enabled.
        if (status == LocationProvider.AVAILABLE) {
            onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Re-requests only after startLocation has set a listener. The provider's cached fix is
        // not delivered from here.
        if (listener != null) {
            request(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Settings are opened only when both providers are off; losing one provider leaves the
        // other still delivering.
        if (enabledProviders().isEmpty()) {
            showLocationSettingDialog();
        }
    }
}
