package com.dordedor.bean;

import java.util.ArrayList;

/**
 * States a field client may be in; the spinner shows each {@link Result} by its name.
 */
public class StateBean {

    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    public static class Result {
        private String state;

        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            return state != null ? state : "";
        }
    }
}
