package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notice of an @-mention (AtMe.notice), parcelled with it. Nothing in the tree reads its fields or parses it (AtMe itself has
 * no user), so it carries none.
 */
public class Notice4AtMe implements Parcelable {

    public Notice4AtMe() {
    }

    protected Notice4AtMe(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notice4AtMe> CREATOR = new Creator<Notice4AtMe>() {
        @Override
        public Notice4AtMe createFromParcel(Parcel in) {
            return new Notice4AtMe(in);
        }

        @Override
        public Notice4AtMe[] newArray(int size) {
            return new Notice4AtMe[size];
        }
    };
}
