/*
 * Read-only record of one comp-off request. Its fields are set only by reflection, since it has no
 * setters.
 */
package com.dordedor.bean;

/**
 * One comp-off request of the user.
 */
public class CompOffHistoryBean {

    private String comp_off_date;
    private String comp_off;
    /**
     * The status is the reply's raw text; no values are checked or mapped here.
     */
    private String comp_off_status;
    private String reason;
    private String comment;
    private String created_date;

    public String getComp_off_date() {
        return comp_off_date;
    }

    public String getComp_off() {
        return comp_off;
    }

    public String getComp_off_status() {
        return comp_off_status;
    }

    public String getReason() {
        return reason;
    }

    public String getComment() {
        return comment;
    }

    public String getCreated_date() {
        return created_date;
    }
}
