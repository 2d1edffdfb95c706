/*
 * Describes a present field employee together with that day's punches. It has setters so code can
 * assemble it field by field instead of binding it from JSON.
 */
package com.dordedor.bean;

import java.util.ArrayList;

/**
 * A present field employee with the day's punches, built from one inner punch array of the marketing dashboard.
 */
public class PresentEmpMarketing {

    private String user_id;
    private String user_name;
    private String designation;
    /**
     * Starts empty, so getPresent_employee_punch is not null unless the setter is given null.
     */
    private ArrayList<PresentEmp> present_employee_punch = new ArrayList<>();

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public ArrayList<PresentEmp> getPresent_employee_punch() {
        return present_employee_punch;
    }

    /**
     * Stores the given list itself, so later changes to that list show through this object.
     */
    public void setPresent_employee_punch(ArrayList<PresentEmp> present_employee_punch) {
        this.present_employee_punch = present_employee_punch;
    }
}
