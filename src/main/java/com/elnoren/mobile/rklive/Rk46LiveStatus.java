/*
 * Parcelable holder for one live-state code string, visible only within its package, with
 * constants naming the codes that the class comment lists. Only the Parcel constructor assigns the
 * state, so a default-constructed instance has a null state.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播状态
 * <p>
 * 0-未开始，1-直播中，3-直播结束，-1-表示初始状态
 */

class Rk46LiveStatus implements Parcelable {

    final static String HAS_NOT_STARTED = "0";
    final static String IN_PROGRESS = "1";
    final static String IS_OVER = "3";
    final static String DEFAULT_STATUS = "-1";


    private String state;

    Rk46LiveStatus() {

    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    Rk46LiveStatus(Parcel in) {
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
    }

    String getState() {
        return state;
    }


    public static final Creator<Rk46LiveStatus> CREATOR = new Creator<Rk46LiveStatus>() {
        @Override
        public Rk46LiveStatus createFromParcel(Parcel in) {
            return new Rk46LiveStatus(in);
        }

        @Override
        public Rk46LiveStatus[] newArray(int size) {
            return new Rk46LiveStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}
