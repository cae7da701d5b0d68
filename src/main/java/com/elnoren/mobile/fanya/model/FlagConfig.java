/*
 * Holds an int flag and a title, and parcels them in that order. CourseWeight and CourseWeightItem
 * nest it through writeParcelable.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlagConfig implements Parcelable {
    private int flag;
    private String title;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flag);
        dest.writeString(this.title);
    }

    public FlagConfig() {
    }

    /**
     * Reads flag and then title, the same order as writeToParcel. Reversing only one side would
     * make readInt consume part of the title string.
     */
    protected FlagConfig(Parcel in) {
        this.flag = in.readInt();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<FlagConfig> CREATOR = new Parcelable.Creator<FlagConfig>() {
        @Override
        public FlagConfig createFromParcel(Parcel source) {
            return new FlagConfig(source);
        }

        @Override
        public FlagConfig[] newArray(int size) {
            return new FlagConfig[size];
        }
    };
}
