/*
 * Holds one employee of a dashboard list and implements Parcelable so it can travel between
 * screens. writeToParcel and the Parcel constructor must handle the eleven String fields in the
 * same order. CREATOR is what Android uses to rebuild the object from a parcel.
 */
package com.dordedor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One employee of a dashboard list (present with a punch, or absent); parcelled for the punch summary screen.
 */
public class PresentEmp implements Parcelable {

    private String user_id;
    private String user_name;
    private String designation;
    private String user_image;
    private String clock_in;
    private String clock_out;
    private String latitude;
    private String longitude;
    /**
     * The client name, image and contact number describe where the punch was made.
     */
    private String client_name;
    private String client_image;
    private String client_contact_number;

    /**
     * Keeps a no-arg constructor next to the Parcel one, for code that creates the object
     * reflectively.
     */
    public PresentEmp() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
     * on one side only shifts every later value into the wrong field.
     */
    protected PresentEmp(Parcel in) {
        user_id = in.readString();
        user_name = in.readString();
        designation = in.readString();
        user_image = in.readString();
        clock_in = in.readString();
        clock_out = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        client_name = in.readString();
        client_image = in.readString();
        client_contact_number = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding the object from a parcel, so it
     * must stay public static final.
     */
    public static final Creator<PresentEmp> CREATOR = new Creator<PresentEmp>() {
        @Override
        public PresentEmp createFromParcel(Parcel in) {
            return new PresentEmp(in);
        }

        @Override
        public PresentEmp[] newArray(int size) {
            // Only allocates the array; Android fills it by calling createFromParcel for each
            // element.
            return new PresentEmp[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns null for it, so empty fields survive
        // the round trip as null.
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(designation);
        dest.writeString(user_image);
        dest.writeString(clock_in);
        dest.writeString(clock_out);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(client_name);
        dest.writeString(client_image);
        dest.writeString(client_contact_number);
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getClock_in() {
        return clock_in;
    }

    public String getClock_out() {
        return clock_out;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getClient_image() {
        return client_image;
    }

    public String getClient_contact_number() {
        return client_contact_number;
    }
}
