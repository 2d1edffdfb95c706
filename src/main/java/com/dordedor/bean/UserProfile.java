/*
 * Holds the user's profile details and implements Parcelable so the profile can be passed between
 * screens. All sixteen fields are Strings, written and read in one fixed order. Only the shift
 * times have setters, so everything else comes from reflection or from a parcel.
 */
package com.dordedor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's profile details; the shift times are set from the reply's shift_details.
 */
public class UserProfile implements Parcelable {

    private String full_name;
    private String gender;
    private String home_address;
    private String birth_date;
    private String marital_status;
    private String profile;
    private String division;
    private String email;
    private String phone_number;
    private String date_of_join;
    private String blood_group;
    private String role;
    private String is_field;
    private String unit_name;
    /**
     * shiftFrom and shiftTo have setters but no getters here; they are still parcelled, so the
     * receiving screen gets the values that were set.
     */
    private String shiftFrom;
    private String shiftTo;

    /**
     * Needed so code can create the object reflectively and then fill it.
     */
    public UserProfile() {
    }

    /**
     * The read order must match writeToParcel field for field. Inserting a field on one side only
     * misaligns every value after it.
     */
    protected UserProfile(Parcel in) {
        full_name = in.readString();
        gender = in.readString();
        home_address = in.readString();
        birth_date = in.readString();
        marital_status = in.readString();
        profile = in.readString();
        division = in.readString();
        email = in.readString();
        phone_number = in.readString();
        date_of_join = in.readString();
        blood_group = in.readString();
        role = in.readString();
        is_field = in.readString();
        unit_name = in.readString();
        shiftFrom = in.readString();
        shiftTo = in.readString();
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            // Only allocates the array; each element is filled by createFromParcel.
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only Strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads; keep the two lists in step when
        // adding a field.
        dest.writeString(full_name);
        dest.writeString(gender);
        dest.writeString(home_address);
        dest.writeString(birth_date);
        dest.writeString(marital_status);
        dest.writeString(profile);
        dest.writeString(division);
        dest.writeString(email);
        dest.writeString(phone_number);
        dest.writeString(date_of_join);
        dest.writeString(blood_group);
        dest.writeString(role);
        dest.writeString(is_field);
        dest.writeString(unit_name);
        // The shift times are written last, so they are only present if the setters ran before
        // parcelling; otherwise null is written.
        dest.writeString(shiftFrom);
        dest.writeString(shiftTo);
    }

    public String getFull_name() {
        return full_name;
    }

    public String getGender() {
        return gender;
    }

    public String getHome_address() {
        return home_address;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getProfile() {
        return profile;
    }

    public String getDivision() {
        return division;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getDate_of_join() {
        return date_of_join;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getRole() {
        return role;
    }

    public String getIs_field() {
        return is_field;
    }

    public String getUnit_name() {
        return unit_name;
    }

    /**
     * The shift fields are the only ones filled after binding, from separate shift data rather
     * than top-level profile fields.
     */
    public void setShiftFrom(String shiftFrom) {
        this.shiftFrom = shiftFrom;
    }

    public void setShiftTo(String shiftTo) {
        this.shiftTo = shiftTo;
    }
}
