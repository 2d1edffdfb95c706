/*
 * Holds one employee's month of attendance as a list of per-day Result rows, filled only by
 * reflection.
 */
package com.dordedor.bean;

import java.util.ArrayList;

/**
 * One employee's attendance of a month, one {@link Result} per day.
 */
public class MonthlyAttendanceMISBean {

    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    public static class Result {
        private String date;
        private String clock_in;
        private String clock_out;
        /**
         * Work hours are kept as the reply's text; no sum or conversion happens here.
         */
        private String work_hours;

        public String getDate() {
            return date;
        }

        public String getClock_in() {
            return clock_in;
        }

        public String getClock_out() {
            return clock_out;
        }

        public String getWork_hours() {
            return work_hours;
        }
    }
}
