/*
 * Holds a user's leave balances as a list of nested Result rows, filled only by reflection.
 */
package com.dordedor.bean;

import java.util.ArrayList;

/**
 * Leave balances of one user, one {@link Result} per leave type.
 */
public class LeaveBalanceBean {

    /**
     * Null until a binder sets it, so an empty reply leaves callers to handle null rather than an
     * empty list.
     */
    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    public static class Result {
        private String leave_id;
        private String leave_name;
        /**
         * The balance, used and carry-forward amounts are Strings, so any arithmetic needs parsing
         * first.
         */
        private String leave_balance;
        private String leave_used;
        private String carry_forward;

        public String getLeave_id() {
            return leave_id;
        }

        public String getLeave_name() {
            return leave_name;
        }

        public String getLeave_balance() {
            return leave_balance;
        }

        public String getLeave_used() {
            return leave_used;
        }

        public String getCarry_forward() {
            return carry_forward;
        }
    }
}
