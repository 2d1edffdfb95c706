/*
 * Wraps the last punch in a nested Result that only reflection can fill, since there are no
 * setters.
 */
package com.dordedor.bean;

/**
 * The user's last punch.
 */
public class CheckClockInBean {

    /**
     * Stays null until a binder sets it, for example when a reply has no result, so callers must
     * check it before reading the punch.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String id;
        private String punch_type;
        private String client_id;
        private String client_type;
        private String client_name;
        private String client_address;
        private String latitude;
        private String longitude;
        /**
         * The date-time is kept as the reply's text and is not parsed or validated here.
         */
        private String clock_in_date_time;

        public String getId() {
            return id;
        }

        public String getPunch_type() {
            return punch_type;
        }

        public String getClient_id() {
            return client_id;
        }

        public String getClient_type() {
            return client_type;
        }

        public String getClient_name() {
            return client_name;
        }

        public String getClient_address() {
            return client_address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getClock_in_date_time() {
            return clock_in_date_time;
        }
    }
}
