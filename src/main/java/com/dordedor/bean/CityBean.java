package com.dordedor.bean;

import java.util.ArrayList;

/**
 * Cities of a state; the spinner shows each {@link Result} by its name.
 */
public class CityBean {

    private ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    public static class Result {
        private String city;

        public String getCity() {
            return city;
        }

        @Override
        public String toString() {
            return city != null ? city : "";
        }
    }
}
