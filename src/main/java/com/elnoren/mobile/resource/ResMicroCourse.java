/*
 * Holds one micro-course entry (cover, insert time, puid, title, URL and uuid) and carries it
 * between components through a Parcel. The Parcel constructor reads the six fields in the order
 * writeToParcel writes them, and insertTime is the only long among them. The setters and getters
 * are plain field access with no checks, so any field may be null or zero.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResMicroCourse implements Parcelable {

    private String cover;
    private long insertTime;
    private String puid;
    private String title;
    private String url;
    private String uuid;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The single readLong must line up with the writeLong in writeToParcel. Reading it as an int
     * would shift all of the strings after it.
     */
    protected ResMicroCourse(Parcel in) {
        this.cover = in.readString();
        this.insertTime = in.readLong();
        this.puid = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.uuid = in.readString();
    }

    public ResMicroCourse() {
    }

    /**
     * Keeps the same field order as the Parcel constructor; flags is not used because no nested
     * objects are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cover);
        dest.writeLong(this.insertTime);
        dest.writeString(this.puid);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Static entry point Android uses to unparcel; newArray returns null slots.
     */
    public static final Parcelable.Creator<ResMicroCourse> CREATOR = new Parcelable.Creator<ResMicroCourse>() {
        @Override
        public ResMicroCourse createFromParcel(Parcel source) {
            return new ResMicroCourse(source);
        }

        @Override
        public ResMicroCourse[] newArray(int size) {
            return new ResMicroCourse[size];
        }
    };
}
