/*
 * Carries a subject-building folder's content JSON and creator id between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the two strings in the same order,
 * content then creatorId, and that order must stay matched.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject-building folder carried in an attachment ("att_createSpecialResFile"): its
 * content JSON and its creator.
 */
public class AttBuildSubjectFolder implements Parcelable {

    private String content;
    private String creatorId;

    /**
     * The empty constructor lets callers fill the fields through the setters. Null fields are
     * written to the parcel and read back as null.
     */
    public AttBuildSubjectFolder() {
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(creatorId);
    }

    protected AttBuildSubjectFolder(Parcel in) {
        content = in.readString();
        creatorId = in.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray returns an array of nulls.
     */
    public static final Creator<AttBuildSubjectFolder> CREATOR = new Creator<AttBuildSubjectFolder>() {
        @Override
        public AttBuildSubjectFolder createFromParcel(Parcel source) {
            return new AttBuildSubjectFolder(source);
        }

        @Override
        public AttBuildSubjectFolder[] newArray(int size) {
            return new AttBuildSubjectFolder[size];
        }
    };
}
