/*
 * Keeps the listing data of a micro course and moves it between Android components as a
 * Parcelable. That data includes the cover, title, description, creator name, page, praise and
 * read counts, status, timestamps, URL and identifiers. Every field has a plain getter and setter.
 * The only logic is the paired writeToParcel and Parcel constructor, which must stay aligned field
 * for field.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MicroCourse implements Parcelable {

    /**
     * The fields mix String, long and int. Each field's declared type decides which Parcel call
     * writes and reads it, so changing a type means changing both the write call and the read
     * call.
     */
    private String cover;
    private long insertTime;
    private long lastedTime;
    private int pageCount;
    private int praiseCount;
    private String puid;
    private int readCount;
    private int status;
    private String title;
    private long updateTime;
    private String url;
    private String uuid;
    private String createrName;
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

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

    public long getLastedTime() {
        return lastedTime;
    }

    public void setLastedTime(long lastedTime) {
        this.lastedTime = lastedTime;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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

    public MicroCourse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stream order is cover, two longs, two ints, puid, two more ints, title, updateTime,
        // url and uuid, with createrName and description at the end. Reading pageCount with
        // readLong instead of readInt would swallow praiseCount as well, and every later field
        // would land in the wrong place.
        dest.writeString(this.cover);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.lastedTime);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.praiseCount);
        dest.writeString(this.puid);
        dest.writeInt(this.readCount);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeLong(this.updateTime);
        dest.writeString(this.url);
        dest.writeString(this.uuid);
        dest.writeString(this.createrName);
        dest.writeString(this.description);
    }

    /**
     * Reads each field with the same Parcel call type and in the same position as writeToParcel
     * wrote it.
     */
    protected MicroCourse(Parcel in) {
        this.cover = in.readString();
        this.insertTime = in.readLong();
        this.lastedTime = in.readLong();
        this.pageCount = in.readInt();
        this.praiseCount = in.readInt();
        this.puid = in.readString();
        this.readCount = in.readInt();
        this.status = in.readInt();
        this.title = in.readString();
        this.updateTime = in.readLong();
        this.url = in.readString();
        this.uuid = in.readString();
        this.createrName = in.readString();
        this.description = in.readString();
    }

    /**
     * Android looks up this static field by name. createFromParcel uses the protected constructor,
     * and newArray sizes arrays for typed reads.
     */
    public static final Creator<MicroCourse> CREATOR = new Creator<MicroCourse>() {
        @Override
        public MicroCourse createFromParcel(Parcel source) {
            return new MicroCourse(source);
        }

        @Override
        public MicroCourse[] newArray(int size) {
            return new MicroCourse[size];
        }
    };
}
