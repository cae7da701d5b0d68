/*
 * Wraps a single integer error code so it can travel through an Android Parcel; GroupErrorData
 * nests it as its msg field.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorMsgBean implements Parcelable {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
    }

    public ErrorMsgBean() {
    }

    /**
     * Reads the one int that writeToParcel writes; a code that was never set parcels and returns
     * as 0.
     */
    protected ErrorMsgBean(Parcel in) {
        this.errorCode = in.readInt();
    }

    public static final Creator<ErrorMsgBean> CREATOR = new Creator<ErrorMsgBean>() {
        @Override
        public ErrorMsgBean createFromParcel(Parcel source) {
            return new ErrorMsgBean(source);
        }

        @Override
        public ErrorMsgBean[] newArray(int size) {
            return new ErrorMsgBean[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
}
