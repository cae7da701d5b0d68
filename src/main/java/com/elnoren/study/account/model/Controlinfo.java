/*
 * Holds two integers, a selected value and an initialized role, and moves them between Android
 * components by writing them to a Parcel and rebuilding them through CREATOR. The two ints must be
 * read back in the same order they are written.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Controlinfo implements Parcelable {

    private int selected;
    private int initializedRole;


    public Controlinfo() {
    }

    /**
     * Reads the ints in the order writeToParcel writes them. Both values are ints, so swapping
     * these two lines would silently exchange the values rather than fail.
     */
    protected Controlinfo(Parcel in) {
        selected = in.readInt();
        initializedRole = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.selected);
        dest.writeInt(this.initializedRole);
    }

    public static final Creator<Controlinfo> CREATOR = new Creator<Controlinfo>() {
        @Override
        public Controlinfo createFromParcel(Parcel in) {
            return new Controlinfo(in);
        }

        @Override
        public Controlinfo[] newArray(int size) {
            return new Controlinfo[size];
        }
    };

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getInitializedRole() {
        return initializedRole;
    }

    public void setInitializedRole(int initializedRole) {
        this.initializedRole = initializedRole;
    }
}
