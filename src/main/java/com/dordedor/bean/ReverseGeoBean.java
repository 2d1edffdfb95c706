/*
 * Carries a reverse-geocoding job in either direction: the location and punch type going in, or
 * the type and address coming back. Each constructor fills only its own fields and leaves the rest
 * null.
 */
package com.dordedor.bean;

import android.location.Location;

/**
 * A reverse-geocoding request (location and punch type) or its answer (type and address).
 */
public class ReverseGeoBean {

    private Location location;
    private String type;
    private String address;

    /**
     * Request form: address stays null until a result object is built.
     */
    public ReverseGeoBean(Location location, String type) {
        this.location = location;
        this.type = type;
    }

    /**
     * Result form: location is null, so callers must not read it from an answer.
     */
    public ReverseGeoBean(String type, String address) {
        this.type = type;
        this.address = address;
    }

    /**
     * Address-only form: type and location are both null.
     */
    public ReverseGeoBean(String address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }
}
