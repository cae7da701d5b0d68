/*
 * Carries the fields of a special-subject item, filled by Gson through the no-argument constructor
 * and its setters. It moves between components as a Parcelable: writeToParcel writes the five
 * fields and the Parcel constructor reads them back in the same order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content of a special-subject resource (catalogue 100000018), read by Gson and carried in
 * attachments.
 */
public class Region implements Parcelable {

    private String name;
    private String appUrl;
    private String appLogo;
    private String creatorName;
    private int toolbarType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    /**
     * The no-argument constructor lets Gson, or any caller, create an empty Region and fill it
     * field by field.
     */
    public Region() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Region(Parcel): four strings, then the int.
        dest.writeString(name);
        dest.writeString(appUrl);
        dest.writeString(appLogo);
        dest.writeString(creatorName);
        dest.writeInt(toolbarType);
    }

    protected Region(Parcel in) {
        name = in.readString();
        appUrl = in.readString();
        appLogo = in.readString();
        creatorName = in.readString();
        toolbarType = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild Region objects and arrays of them from a
     * Parcel.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
