package com.dordedor.bean;

import java.util.ArrayList;

/**
 * Users a manager or admin may pick; the spinners show each {@link Result} by its display name.
 */
public class UsersListBean {

    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    public static class Result {
        private String id;
        private String empl_id;
        private String display_name;

        public String getId() {
            return id;
        }

        public String getEmpl_id() {
            return empl_id;
        }

        @Override
        public String toString() {
            return display_name != null ? display_name : "";
        }
    }
}
