/*
 * Parcelable holder for a study room's owner. uid, pUid and userName go into the parcel in that
 * order and come back out in the same order in the Parcel constructor. Swapping any two writes
 * would mix up the values on the receiving side.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's study room (resource library) shared as an attachment ("att_bookroom").
 */
public class AttStudyRoom implements Parcelable {

    private String uid;
    private String pUid;
    private String userName;

    public AttStudyRoom() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getpUid() {
        return pUid;
    }

    public void setpUid(String pUid) {
        this.pUid = pUid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(pUid);
        dest.writeString(userName);
    }

    /**
     * The reads must follow writeToParcel's order: the first string is uid and the third is
     * userName.
     */
    protected AttStudyRoom(Parcel in) {
        uid = in.readString();
        pUid = in.readString();
        userName = in.readString();
    }

    /**
     * Used by the platform to recreate instances from a parcel.
     */
    public static final Creator<AttStudyRoom> CREATOR = new Creator<AttStudyRoom>() {
        @Override
        public AttStudyRoom createFromParcel(Parcel source) {
            return new AttStudyRoom(source);
        }

        @Override
        public AttStudyRoom[] newArray(int size) {
            return new AttStudyRoom[size];
        }
    };
}
