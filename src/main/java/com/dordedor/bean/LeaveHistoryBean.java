/*
 * Holds the user's leave list. Only the nested Result is Serializable, so one row, not the whole
 * list, can be passed between screens.
 */
package com.dordedor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's own leaves; a {@link Result} travels to the edit screen as the Serializable extra "bean".
 */
public class LeaveHistoryBean {

    /**
     * The outer class is not Serializable; put individual Result objects into an Intent, not this
     * wrapper.
     */
    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    /**
     * The fixed serialVersionUID keeps a Result written into an Intent readable on the receiving
     * screen. Every field is a String, so the whole object serializes without custom code.
     */
    public static class Result implements Serializable {
        private static final long serialVersionUID = 1L;

        private String leave_id;
        private String name;
        private String from_date;
        private String to_date;
        private String duration;
        private String days_count;
        private String reason;
        private String leave_status;

        public String getLeave_id() {
            return leave_id;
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

        public String getLeave_status() {
            return leave_status;
        }
    }
}
