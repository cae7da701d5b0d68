package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notebook of an @-mention (AtMe.notebook), parcelled with it. Nothing in the tree reads its fields or parses it (AtMe itself has
 * no user), so it carries none.
 */
public class Notebook4AtMe implements Parcelable {

    public Notebook4AtMe() {
    }

    protected Notebook4AtMe(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notebook4AtMe> CREATOR = new Creator<Notebook4AtMe>() {
        @Override
        public Notebook4AtMe createFromParcel(Parcel in) {
            return new Notebook4AtMe(in);
        }

        @Override
        public Notebook4AtMe[] newArray(int size) {
            return new Notebook4AtMe[size];
        }
    };
}
