/*
 * Holds the offices or clients a user may punch at. Each Result has its coordinates, radius and a
 * list of Beacon entries, all Strings filled by reflection.
 */
package com.dordedor.bean;

import java.util.ArrayList;

/**
 * Offices or field clients a user may punch at, each with its place, radius and beacons.
 */
public class OfficeOrClientBean {

    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    public static class Result {
        private String id;
        private String client_name;
        private String latitude;
        private String longitude;
        /**
         * The radius is text; callers must parse it before comparing it with a distance.
         */
        private String radius;
        /**
         * When a binder creates the object through the no-arg constructor and the reply lacks this
         * key, the list stays empty instead of null. An explicit JSON null still replaces it with
         * null.
         */
        private ArrayList<Beacon> beacon_name = new ArrayList<>();

        public String getId() {
            return id;
        }

        public String getClient_name() {
            return client_name;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getRadius() {
            return radius;
        }

        public ArrayList<Beacon> getBeacon_name() {
            return beacon_name;
        }
    }

    /**
     * A nested static class, so beacons bind without a Result instance; each entry has a MAC id
     * and a name.
     */
    public static class Beacon {
        private String beacon_mac_id;
        private String beacon_name;

        public String getBeacon_mac_id() {
            return beacon_mac_id;
        }

        public String getBeacon_name() {
            return beacon_name;
        }
    }
}
