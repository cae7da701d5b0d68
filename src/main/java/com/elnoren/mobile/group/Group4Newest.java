package com.elnoren.mobile.group;

import android.os.Parcel;

/**
 * The circle of an item in the newest-dynamics feed; it carries the same fields as a Group.
 */
public class Group4Newest extends Group {

    public Group4Newest() {
    }

    protected Group4Newest(Parcel in) {
        super(in);
    }

    public static final Creator<Group4Newest> CREATOR = new Creator<Group4Newest>() {
        @Override
        public Group4Newest createFromParcel(Parcel source) {
            return new Group4Newest(source);
        }

        @Override
        public Group4Newest[] newArray(int size) {
            return new Group4Newest[size];
        }
    };
}
