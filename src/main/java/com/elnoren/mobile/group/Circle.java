/*
 * Carries a circle's numeric id and name and flattens both into a Parcel. writeToParcel writes the
 * int and then the String, and the Parcel constructor must read them in that same order, since a
 * Parcel has no field names to match on.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The circle (group) a topic was posted in, as the topic lists send it.
 */
public class Circle implements Parcelable {
    private int cId;
    private String cName;

    /**
     * Leaves cId at 0 and cName null until the setters run.
     */
    public Circle() {
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cId);
        dest.writeString(this.cName);
    }

    protected Circle(Parcel in) {
        this.cId = in.readInt();
        this.cName = in.readString();
    }

    public static final Creator<Circle> CREATOR = new Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel source) {
            return new Circle(source);
        }

        @Override
        public Circle[] newArray(int size) {
            return new Circle[size];
        }
    };
}
