/*
 * Holds one praising user's ids, name, photo, school name, insert time and fid, and carries them
 * between Android components in a Parcel. writeToParcel writes the seven fields in a fixed order,
 * and the Parcel constructor reads them back in that same order when CREATOR rebuilds the object,
 * so the two lists must always change together.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user who praised a topic, notice or note.
 */
public class PraiseUser implements Parcelable {
    private int uid;
    private int puid;
    private String uname;
    private String uphoto;
    private String schoolName;
    /**
     * A long, so it is written with writeLong and read with readLong; using an int call on only
     * one side would shift every field after it.
     */
    private long insertTime;
    private int fid;

    public PraiseUser() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeInt(this.puid);
        dest.writeString(this.uname);
        dest.writeString(this.uphoto);
        dest.writeString(this.schoolName);
        dest.writeLong(this.insertTime);
        dest.writeInt(this.fid);
    }

    /**
     * Reads two ints, three strings, a long and an int, matching writeToParcel position by
     * position; a string written as null comes back as null.
     */
    protected PraiseUser(Parcel in) {
        this.uid = in.readInt();
        this.puid = in.readInt();
        this.uname = in.readString();
        this.uphoto = in.readString();
        this.schoolName = in.readString();
        this.insertTime = in.readLong();
        this.fid = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild a PraiseUser from a Parcel; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<PraiseUser> CREATOR = new Creator<PraiseUser>() {
        @Override
        public PraiseUser createFromParcel(Parcel source) {
            return new PraiseUser(source);
        }

        @Override
        public PraiseUser[] newArray(int size) {
            return new PraiseUser[size];
        }
    };
}
