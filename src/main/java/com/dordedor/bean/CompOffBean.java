package com.dordedor.bean;

/**
 * One overtime day of the user: its date, the time worked (HH:mm:ss) and the comp-off it earns.
 */
public class CompOffBean {

    private String compoff_date;
    private String work;
    private String compOff;

    public String getCompoff_date() {
        return compoff_date;
    }

    public String getWork() {
        return work;
    }

    public String getCompOff() {
        return compOff;
    }
}
