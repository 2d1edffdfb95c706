/*
 * Holds one attendance row from a server reply. Every value is a String with a getter and there is
 * no setter or constructor, so the fields can only be filled by reflection, as a JSON binder such
 * as Gson does by field name.
 */
package com.dordedor.bean;

/**
 * {@link Result} is one attendance row of a day (a team's, or one employee's): day type, status and the first and last punch.
 */
public class AttendanceDetailUserBean {

    /**
     * A static nested class, so it can be built without an outer AttendanceDetailUserBean
     * instance.
     */
    public static class Result {
        private String empl_id;
        private String user_name;
        private String day_type;
        private String status;
        private String time_diff;
        /**
         * timeoftrack, in_range, punch_type, latitude and longitude describe the first punch. The
         * five fields from timeoftrackout on mirror them for the last punch.
         */
        private String timeoftrack;
        private String in_range;
        private String punch_type;
        /**
         * Coordinates stay text here; callers must parse them before using them as numbers.
         */
        private String latitude;
        private String longitude;
        private String timeoftrackout;
        private String in_range1;
        private String punch_type1;
        private String clockout_latitude;
        private String clockout_longitude;

        public String getEmpl_id() {
            return empl_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getDay_type() {
            return day_type;
        }

        public String getStatus() {
            return status;
        }

        public String getTime_diff() {
            return time_diff;
        }

        public String getTimeoftrack() {
            return timeoftrack;
        }

        public String getIn_range() {
            return in_range;
        }

        public String getPunch_type() {
            return punch_type;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getTimeoftrackout() {
            return timeoftrackout;
        }

        public String getIn_range1() {
            return in_range1;
        }

        public String getPunch_type1() {
            return punch_type1;
        }

        public String getClockout_latitude() {
            return clockout_latitude;
        }

        public String getClockout_longitude() {
            return clockout_longitude;
        }
    }
}
