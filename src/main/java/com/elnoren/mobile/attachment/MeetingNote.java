/*
 * Plain data holder for a meeting note that can travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the seven fields in the same order and with
 * matching read and write types, since a Parcel carries no field names; adding a field means
 * changing both. CREATOR rebuilds instances through the protected constructor.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议笔记
 */
public class MeetingNote implements Parcelable {

    private String createtime;
    private String noteid;
    private int notetype;
    private String title;
    private String userid;
    private String username;
    private String shareurl;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public int getNotetype() {
        return notetype;
    }

    public void setNotetype(int notetype) {
        this.notetype = notetype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: createtime, noteid, notetype, title, userid, username, shareurl; the int notetype
        // sits third, so moving it shifts every later read.
        dest.writeString(this.createtime);
        dest.writeString(this.noteid);
        dest.writeInt(this.notetype);
        dest.writeString(this.title);
        dest.writeString(this.userid);
        dest.writeString(this.username);
        dest.writeString(this.shareurl);
    }

    public MeetingNote() {
    }

    protected MeetingNote(Parcel in) {
        this.createtime = in.readString();
        this.noteid = in.readString();
        this.notetype = in.readInt();
        this.title = in.readString();
        this.userid = in.readString();
        this.username = in.readString();
        this.shareurl = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel MeetingNote, so it must stay public
     * static final.
     */
    public static final Parcelable.Creator<MeetingNote> CREATOR = new Parcelable.Creator<MeetingNote>() {
        @Override
        public MeetingNote createFromParcel(Parcel source) {
            return new MeetingNote(source);
        }

        @Override
        public MeetingNote[] newArray(int size) {
            return new MeetingNote[size];
        }
    };
}
