/*
 * Holds an int status and an invite code, and parcels them in that order. Its only constructor is
 * protected, so code outside this package and its subclasses gets instances only through CREATOR
 * from a Parcel.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseSync implements Parcelable {
    private int status;
    private String inviteCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }


    /**
     * Reads status before inviteCode, the same order writeToParcel uses. Because an int and a
     * string differ in layout, swapping them on one side would misread both.
     */
    protected CourseSync(Parcel in) {
        status = in.readInt();
        inviteCode = in.readString();
    }

    public static final Creator<CourseSync> CREATOR = new Creator<CourseSync>() {
        @Override
        public CourseSync createFromParcel(Parcel in) {
            return new CourseSync(in);
        }

        @Override
        public CourseSync[] newArray(int size) {
            return new CourseSync[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(inviteCode);
    }
}
