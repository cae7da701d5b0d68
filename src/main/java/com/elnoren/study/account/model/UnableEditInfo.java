/*
 * Holds four int values, one each for phone, displayname, department and email, and is parcelled
 * as the nested part of CxOpac. The constructor reads them in the order writeToParcel writes them.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UnableEditInfo implements Parcelable {

    private int phone;
    private int displayname;
    private int department;
    private int email;


    /**
     * The only declared constructor, reached through CREATOR when CxOpac unparcels its nested
     * object. The four ints are read back by position, so swapping two lines would exchange their
     * values without any error.
     */
    protected UnableEditInfo(Parcel in) {
        phone = in.readInt();
        displayname = in.readInt();
        department = in.readInt();
        email = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes phone, displayname, department and email, which is the exact sequence the constructor
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.phone);
        dest.writeInt(this.displayname);
        dest.writeInt(this.department);
        dest.writeInt(this.email);
    }

    /**
     * Looked up by name from CxOpac's readParcelable call.
     */
    public static final Creator<UnableEditInfo> CREATOR = new Creator<UnableEditInfo>() {
        @Override
        public UnableEditInfo createFromParcel(Parcel in) {
            return new UnableEditInfo(in);
        }

        @Override
        public UnableEditInfo[] newArray(int size) {
            return new UnableEditInfo[size];
        }
    };

    public int getPhone() {
        return phone;
    }

    public void setPhone(int phone) {
        this.phone = phone;
    }

    public int getDisplayname() {
        return displayname;
    }

    public void setDisplayname(int displayname) {
        this.displayname = displayname;
    }

    public int getDepartment() {
        return department;
    }

    public void setDepartment(int department) {
        this.department = department;
    }

    public int getEmail() {
        return email;
    }

    public void setEmail(int email) {
        this.email = email;
    }
}
