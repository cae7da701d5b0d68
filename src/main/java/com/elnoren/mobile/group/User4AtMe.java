package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user an @-mention names (AtMe.users), parcelled with it. Nothing in the tree reads its fields or parses it (AtMe itself has
 * no user), so it carries none.
 */
public class User4AtMe implements Parcelable {

    public User4AtMe() {
    }

    protected User4AtMe(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User4AtMe> CREATOR = new Creator<User4AtMe>() {
        @Override
        public User4AtMe createFromParcel(Parcel in) {
            return new User4AtMe(in);
        }

        @Override
        public User4AtMe[] newArray(int size) {
            return new User4AtMe[size];
        }
    };
}
