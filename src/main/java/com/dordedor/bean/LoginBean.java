/*
 * Holds the signed-in user record in a nested Result. LoginActivity fills it from the login
 * reply's "result" and writes it back out as Gson JSON, so the fields declared here decide what is
 * stored.
 */
package com.dordedor.bean;

/**
 * {@link Result} is the signed-in user's record (the login reply's "result"), stored as Gson JSON in the preferences.
 */
public class LoginBean {

    /**
     * Adding or removing a field here changes what LoginActivity keeps in USER_INFO, because the
     * record is re-serialized from this class.
     */
    public static class Result {
        private String id;
        private String empl_id;
        private String display_name;
        private String designation;
        private String profile;
        private String photo;
        private String is_field;
        private String state;
        private String city;
        private String unit;
        private String latitude;
        /**
         * The admin, admin-type, manager and field flags are kept as raw Strings; callers compare
         * the text themselves.
         */
        private String is_admin;
        private String admin_type;
        private String is_manager;

        public String getId() {
            return id;
        }

        public String getEmpl_id() {
            return empl_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getDesignation() {
            return designation;
        }

        public String getProfile() {
            return profile;
        }

        /**
         * The only setter, so profile is the one field that can be changed after the record has
         * been bound.
         */
        public void setProfile(String profile) {
            this.profile = profile;
        }

        public String getPhoto() {
            return photo;
        }

        public String getIs_field() {
            return is_field;
        }

        public String getState() {
            return state;
        }

        public String getCity() {
            return city;
        }

        public String getUnit() {
            return unit;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getIs_admin() {
            return is_admin;
        }

        public String getAdmin_type() {
            return admin_type;
        }

        public String getIs_manager() {
            return is_manager;
        }
    }
}
