/*
 * Groups one plant's present field staff, each with a list of punches, and its absent staff.
 * Unlike PlantCount, it is built in code through the constructor.
 */
package com.dordedor.bean;

import java.util.ArrayList;

/**
 * One plant of the field-staff dashboard: present employees with their punches, and absent employees.
 */
public class PlantCountMarketing {

    private final String name;
    private final ArrayList<PresentEmpMarketing> arrPresent;
    private final ArrayList<PresentEmp> arrAbsent;

    public PlantCountMarketing(String name, ArrayList<PresentEmpMarketing> arrPresent, ArrayList<PresentEmp> arrAbsent) {
        this.name = name;
        // A null list becomes an empty one, so the getters never return null and callers can
        // iterate without checks.
        this.arrPresent = arrPresent != null ? arrPresent : new ArrayList<PresentEmpMarketing>();
        this.arrAbsent = arrAbsent != null ? arrAbsent : new ArrayList<PresentEmp>();
    }

    public String getName() {
        return name;
    }

    public ArrayList<PresentEmpMarketing> getArrPresent() {
        return arrPresent;
    }

    public ArrayList<PresentEmp> getArrAbsent() {
        return arrAbsent;
    }
}
