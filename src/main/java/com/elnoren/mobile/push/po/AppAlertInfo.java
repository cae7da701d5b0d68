/*
 * Holds the four text strings of an alert dialog, namely title, message and the cancel and OK
 * button labels, and copies them through an Android Parcel using writeToParcel, the Parcel
 * constructor and CREATOR.
 */
package com.elnoren.mobile.push.po;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAlertInfo implements Parcelable {

    private String title;
    private String msg;
    private String cancelTitle;
    private String okTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }

    public void setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
    }

    public String getOkTitle() {
        return okTitle;
    }

    public void setOkTitle(String okTitle) {
        this.okTitle = okTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset label comes back as null rather than as an empty
        // string.
        dest.writeString(this.title);
        dest.writeString(this.msg);
        dest.writeString(this.cancelTitle);
        dest.writeString(this.okTitle);
    }

    public AppAlertInfo() {
    }

    protected AppAlertInfo(Parcel in) {
        // Each readString takes the next string in the stream, so these four reads must match the
        // write order. Because all four fields are strings, a swap would not fail; it would
        // silently put, for example, the OK label into cancelTitle.
        this.title = in.readString();
        this.msg = in.readString();
        this.cancelTitle = in.readString();
        this.okTitle = in.readString();
    }

    public static final Parcelable.Creator<AppAlertInfo> CREATOR = new Parcelable.Creator<AppAlertInfo>() {
        @Override
        public AppAlertInfo createFromParcel(Parcel source) {
            return new AppAlertInfo(source);
        }

        @Override
        public AppAlertInfo[] newArray(int size) {
            return new AppAlertInfo[size];
        }
    };
}
