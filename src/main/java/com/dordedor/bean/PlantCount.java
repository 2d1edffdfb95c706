/*
 * Holds one plant's name with its present and absent employee lists. Both lists are bound to reply
 * keys through SerializedName annotations.
 */
package com.dordedor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One plant of the dashboard count, with its present and absent employees.
 */
public class PlantCount {

    /**
     * SerializedName maps the reply key to this field, so renaming the Java field does not change
     * what is read.
     */
    @SerializedName("plant_name")
    private String name;
    /**
     * The empty default stays only when the key is missing from the reply and the object was built
     * through its no-arg constructor.
     */
    @SerializedName("present_employee")
    private ArrayList<PresentEmp> arrPresent = new ArrayList<>();
    @SerializedName("absent_employee")
    private ArrayList<PresentEmp> arrAbsent = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<PresentEmp> getArrPresent() {
        return arrPresent;
    }

    public ArrayList<PresentEmp> getArrAbsent() {
        return arrAbsent;
    }
}
