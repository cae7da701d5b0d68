/*
 * A Parcelable with no fields: it writes nothing and reads nothing, so it can be carried with a
 * response. Any field added must be written and read in both methods, in the same order.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "data" of a failed punch answer; callers only carry it along.
 */
public class PunchErrorBean implements Parcelable {

    public static final Creator<PunchErrorBean> CREATOR = new Creator<PunchErrorBean>() {
        @Override
        public PunchErrorBean createFromParcel(Parcel in) {
            return new PunchErrorBean(in);
        }

        @Override
        public PunchErrorBean[] newArray(int size) {
            return new PunchErrorBean[size];
        }
    };

    public PunchErrorBean() {
    }

    protected PunchErrorBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
