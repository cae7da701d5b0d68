package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The note of an @-mention (AtMe.note), parcelled with it. Nothing in the tree reads its fields or parses it (AtMe itself has
 * no user), so it carries none.
 */
public class Note4AtMe implements Parcelable {

    public Note4AtMe() {
    }

    protected Note4AtMe(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Note4AtMe> CREATOR = new Creator<Note4AtMe>() {
        @Override
        public Note4AtMe createFromParcel(Parcel in) {
            return new Note4AtMe(in);
        }

        @Override
        public Note4AtMe[] newArray(int size) {
            return new Note4AtMe[size];
        }
    };
}
