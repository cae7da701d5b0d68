/*
 * A Parcelable base that holds one success flag and parcels it as a single byte. Subclasses add
 * their data and must write and read it after this byte.
 */
package com.elnoren.mobile.wifi.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The punch server's answer: {"success": true|false, ...}; subclasses add their own data field.
 */
public class WiFiBaseResponse implements Parcelable {

    /**
     * Builds only the base type, so data parcelled by a subclass and read through this CREATOR
     * yields a plain WiFiBaseResponse.
     */
    public static final Parcelable.Creator<WiFiBaseResponse> CREATOR = new Parcelable.Creator<WiFiBaseResponse>() {
        @Override
        public WiFiBaseResponse createFromParcel(Parcel in) {
            return new WiFiBaseResponse(in);
        }

        @Override
        public WiFiBaseResponse[] newArray(int size) {
            return new WiFiBaseResponse[size];
        }
    };

    /**
     * Protected so subclasses can set and parcel it.
     */
    protected boolean success;

    public WiFiBaseResponse() {
    }

    protected WiFiBaseResponse(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        success = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
