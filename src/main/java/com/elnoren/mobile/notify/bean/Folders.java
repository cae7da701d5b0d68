/*
 * Holds one notice folder row as plain fields and moves it between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in lockstep. Both use the same sequence of
 * eight values, int, String, int, int, String, int, int, int, with no tags. CREATOR is what
 * Android uses to turn a Parcel back into a Folders or to allocate an array of them.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice folder as the folder list sends it and list_noticefolder stores it: id, uuid (the key
 * the folder URLs take), creator, pin flag (top 1 = pinned), name, notice and unread counts and
 * sort order.
 */
public class Folders implements Parcelable {
    private int id;
    private String uuid;
    private int createrPuid;
    private int top;
    private String folderName;
    private int noticeCount;
    /**
     * Kept separately from noticeCount, so the two counts can disagree, for example 12 notices
     * with 3 unread.
     */
    private int noReadCount;
    private int order;

    public Folders() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the format read back in the Parcel constructor. A new field has to
        // be added at the same spot in both, or every value after it is read into the wrong field.
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeInt(this.createrPuid);
        dest.writeInt(this.top);
        dest.writeString(this.folderName);
        dest.writeInt(this.noticeCount);
        dest.writeInt(this.noReadCount);
        dest.writeInt(this.order);
    }

    /**
     * Mirrors writeToParcel step for step: id, uuid, createrPuid, top, folderName, noticeCount,
     * noReadCount, order.
     */
    protected Folders(Parcel in) {
        this.id = in.readInt();
        this.uuid = in.readString();
        this.createrPuid = in.readInt();
        this.top = in.readInt();
        this.folderName = in.readString();
        this.noticeCount = in.readInt();
        this.noReadCount = in.readInt();
        this.order = in.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<Folders> CREATOR = new Creator<Folders>() {
        @Override
        public Folders createFromParcel(Parcel source) {
            return new Folders(source);
        }

        @Override
        public Folders[] newArray(int size) {
            return new Folders[size];
        }
    };
}
