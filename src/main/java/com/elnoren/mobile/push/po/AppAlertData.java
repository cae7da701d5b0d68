/*
 * Carries an alert's id, url and int toolbar type, and copies them to and from an Android Parcel.
 */
package com.elnoren.mobile.push.po;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAlertData implements Parcelable {

    private String id;
    private String url;
    private int toolbarType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order sets the Parcel layout: id, url, then toolbarType. The Parcel constructor
        // reads them back in the same order, so a new field must be added at the same position in
        // both.
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeInt(this.toolbarType);
    }

    public AppAlertData() {
    }

    protected AppAlertData(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.toolbarType = in.readInt();
    }

    /**
     * Android finds this by its exact name CREATOR, so it must stay public, static and final when
     * unparceling.
     */
    public static final Parcelable.Creator<AppAlertData> CREATOR = new Parcelable.Creator<AppAlertData>() {
        @Override
        public AppAlertData createFromParcel(Parcel source) {
            return new AppAlertData(source);
        }

        @Override
        public AppAlertData[] newArray(int size) {
            return new AppAlertData[size];
        }
    };
}
