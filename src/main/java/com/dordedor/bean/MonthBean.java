package com.dordedor.bean;

/**
 * One month card of the month strip: its short name, its 1-based number and whether it is selected.
 */
public class MonthBean {

    private final String monthName;
    private final int month;
    private boolean selected;

    public MonthBean(String monthName, int month, boolean selected) {
        this.monthName = monthName;
        this.month = month;
        this.selected = selected;
    }

    public String getMonthName() {
        return monthName;
    }

    public int getMonth() {
        return month;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
