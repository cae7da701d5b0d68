/*
 * Holds an app's title, description and download URL, and lets the object travel between screens
 * as a Parcelable.
 */
package com.elnoren.mobile.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app offered for download from the app centre, as an attachment carries it (the
 * "att_appdownload" JSON object): its title, a short description and the download page.
 */
public class AppDownLoadObj implements Parcelable {

    private String appTitle;
    private String description;
    private String downloadUrl;

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public AppDownLoadObj() {
    }

    /**
     * Reads the three strings in the same order that writeToParcel writes them; a field added to
     * one method must go into the other at the same place, or every later value shifts.
     */
    protected AppDownLoadObj(Parcel in) {
        this.appTitle = in.readString();
        this.description = in.readString();
        this.downloadUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appTitle);
        dest.writeString(this.description);
        dest.writeString(this.downloadUrl);
    }

    /**
     * The framework uses this to rebuild objects from a parcel and to make arrays of them.
     */
    public static final Creator<AppDownLoadObj> CREATOR = new Creator<AppDownLoadObj>() {
        @Override
        public AppDownLoadObj createFromParcel(Parcel source) {
            return new AppDownLoadObj(source);
        }

        @Override
        public AppDownLoadObj[] newArray(int size) {
            return new AppDownLoadObj[size];
        }
    };
}
