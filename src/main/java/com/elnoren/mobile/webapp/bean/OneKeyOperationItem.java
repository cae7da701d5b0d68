package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page's one-key operation (CLIENT_OPEN_ONEKEYOPERATION), parsed by Gson with its entry type T
 * (OneKeyOptCreateGroupItem) and handed to OneKeyOperationActivity as the Parcelable extra "oneKeyOperationItem".
 * No caller reads or sets a field of it, so it carries none.
 */
public class OneKeyOperationItem<T> implements Parcelable {

    public OneKeyOperationItem() {
    }

    protected OneKeyOperationItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OneKeyOperationItem> CREATOR = new Creator<OneKeyOperationItem>() {
        @Override
        public OneKeyOperationItem createFromParcel(Parcel in) {
            return new OneKeyOperationItem(in);
        }

        @Override
        public OneKeyOperationItem[] newArray(int size) {
            return new OneKeyOperationItem[size];
        }
    };
}
