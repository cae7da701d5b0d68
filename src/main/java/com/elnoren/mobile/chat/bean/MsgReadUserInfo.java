package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user's read state for a message, made Parcelable so that it can be passed through Android
 * parcels. A time of -1 is the default when none has been set. MsgReadUsers counts any time above
 * 0 as read, so -1 and 0 both mean unread.
 */
public class MsgReadUserInfo implements Parcelable {

    private String fromUid;
    private String fromPuid;
    private long time = -1;

    public MsgReadUserInfo() {
    }


    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromPuid() {
        return fromPuid;
    }

    public void setFromPuid(String fromPuid) {
        this.fromPuid = fromPuid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The fields are written in the order uid, puid, time. The Parcel constructor must read them
     * in that same order, or the values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fromUid);
        dest.writeString(this.fromPuid);
        dest.writeLong(this.time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MsgReadUserInfo(Parcel in) {
        this.fromUid = in.readString();
        this.fromPuid = in.readString();
        this.time = in.readLong();
    }

    /**
     * Required by Parcelable so that the platform can rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<MsgReadUserInfo> CREATOR = new Parcelable.Creator<MsgReadUserInfo>() {
        @Override
        public MsgReadUserInfo createFromParcel(Parcel source) {
            return new MsgReadUserInfo(source);
        }

        @Override
        public MsgReadUserInfo[] newArray(int size) {
            return new MsgReadUserInfo[size];
        }
    };
}
