package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reply an @-mention was made in (AtMe.reply), parcelled with it. Nothing in the tree reads its fields or parses it (AtMe itself has
 * no user), so it carries none.
 */
public class Reply4AtMe implements Parcelable {

    public Reply4AtMe() {
    }

    protected Reply4AtMe(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reply4AtMe> CREATOR = new Creator<Reply4AtMe>() {
        @Override
        public Reply4AtMe createFromParcel(Parcel in) {
            return new Reply4AtMe(in);
        }

        @Override
        public Reply4AtMe[] newArray(int size) {
            return new Reply4AtMe[size];
        }
    };
}
