package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The topic of an @-mention (AtMe.topic), parcelled with it. Nothing in the tree reads its fields or parses it (AtMe itself has
 * no user), so it carries none.
 */
public class Topic4AtMe implements Parcelable {

    public Topic4AtMe() {
    }

    protected Topic4AtMe(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic4AtMe> CREATOR = new Creator<Topic4AtMe>() {
        @Override
        public Topic4AtMe createFromParcel(Parcel in) {
            return new Topic4AtMe(in);
        }

        @Override
        public Topic4AtMe[] newArray(int size) {
            return new Topic4AtMe[size];
        }
    };
}
