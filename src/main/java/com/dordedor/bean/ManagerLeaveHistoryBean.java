/*
 * Holds the leave requests of a manager's team as a list of nested Result rows, filled only by
 * reflection.
 */
package com.dordedor.bean;

import java.util.ArrayList;

/**
 * Leave requests of a manager's team.
 */
public class ManagerLeaveHistoryBean {

    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    /**
     * Unlike LeaveHistoryBean.Result, this row is not Serializable, so it cannot be put into an
     * Intent as a Serializable extra.
     */
    public static class Result {
        private String leave_id;
        /**
         * Carries both the leave type id and its name, and user_name identifies which team member
         * made the request.
         */
        private String leave_type_id;
        private String leave_status;
        private String user_name;
        private String name;
        private String from_date;
        private String to_date;
        private String duration;
        private String days_count;
        private String reason;

        public String getLeave_id() {
            return leave_id;
        }

        public String getLeave_type_id() {
            return leave_type_id;
        }

        public String getLeave_status() {
            return leave_status;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getName() {
            return name;
        }

        public String getFrom_date() {
            return from_date;
        }

        public String getTo_date() {
            return to_date;
        }

        public String getDuration() {
            return duration;
        }

        public String getDays_count() {
            return days_count;
        }

        public String getReason() {
            return reason;
        }
    }
}
