/*
 * Parcelable holder for a collected resource's content JSON and creator id. The Parcel constructor
 * reads the two strings back in the order writeToParcel writes them, content first, so the two
 * methods must be changed together.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A collected resource (a folder of the library) carried in an attachment ("att_resource"):
 * its content JSON and its creator.
 */
public class AttResource implements Parcelable {

    private String content;
    private String creatorId;

    public AttResource() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(creatorId);
    }

    protected AttResource(Parcel in) {
        content = in.readString();
        creatorId = in.readString();
    }

    /**
     * The platform finds this field by name to recreate the object from a parcel; newArray only
     * sizes an empty array.
     */
    public static final Creator<AttResource> CREATOR = new Creator<AttResource>() {
        @Override
        public AttResource createFromParcel(Parcel source) {
            return new AttResource(source);
        }

        @Override
        public AttResource[] newArray(int size) {
            return new AttResource[size];
        }
    };
}
