package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The create-group entry of a page's one-key operation (CLIENT_OPEN_ONEKEYOPERATION), read by Gson as the type
 * argument of OneKeyOperationItem. No caller reads or sets a field of it, so it carries none.
 */
public class OneKeyOptCreateGroupItem implements Parcelable {

    public OneKeyOptCreateGroupItem() {
    }

    protected OneKeyOptCreateGroupItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OneKeyOptCreateGroupItem> CREATOR = new Creator<OneKeyOptCreateGroupItem>() {
        @Override
        public OneKeyOptCreateGroupItem createFromParcel(Parcel in) {
            return new OneKeyOptCreateGroupItem(in);
        }

        @Override
        public OneKeyOptCreateGroupItem[] newArray(int size) {
            return new OneKeyOptCreateGroupItem[size];
        }
    };
}
