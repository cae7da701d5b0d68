/*
 * Holds a string key and a string value and parcels them, value first, so that WeightItem can nest
 * it through writeParcelable.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Proportion implements Parcelable {
    private String value;
    private String key;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.key);
    }

    public Proportion() {
    }

    /**
     * Reads value before key to match writeToParcel. Both are strings, so swapping the order on
     * only one side would not fail; it would silently exchange the two values.
     */
    protected Proportion(Parcel in) {
        this.value = in.readString();
        this.key = in.readString();
    }

    public static final Parcelable.Creator<Proportion> CREATOR = new Parcelable.Creator<Proportion>() {
        @Override
        public Proportion createFromParcel(Parcel source) {
            return new Proportion(source);
        }

        @Override
        public Proportion[] newArray(int size) {
            return new Proportion[size];
        }
    };
}
