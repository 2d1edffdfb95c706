/*
 * Turns a latitude and longitude into one readable line. It asks the platform Geocoder for at most
 * one address and joins that address's lines; any failure or empty result gives "".
 */
package com.dordedor.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** Reverse geocoding through the platform {@link Geocoder}. */
public class LocationAddress {

    /** The address lines of the place at that point joined by ", "; "" when none is found. */
    public static String getAddress(double latitude, double longitude, Context context) {
        try {
            // getFromLocation can block on network access. It throws IllegalArgumentException for
            // a latitude outside -90..90 or a longitude outside -180..180, and IOException when
            // the service cannot be reached.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append(address.getAddressLine(i));
                }
                return builder.toString();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e("LocationAddress", "getAddress: " + e.getMessage());
        }
        return "";
    }
}
