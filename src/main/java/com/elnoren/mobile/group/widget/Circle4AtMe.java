package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The circle of an @-mention (AtMe.circle), parcelled with it. Nothing in the tree reads its fields or parses it (AtMe itself has
 * no user), so it carries none.
 */
public class Circle4AtMe implements Parcelable {

    public Circle4AtMe() {
    }

    protected Circle4AtMe(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Circle4AtMe> CREATOR = new Creator<Circle4AtMe>() {
        @Override
        public Circle4AtMe createFromParcel(Parcel in) {
            return new Circle4AtMe(in);
        }

        @Override
        public Circle4AtMe[] newArray(int size) {
            return new Circle4AtMe[size];
        }
    };
}
