/*
 * Records where a chat message came from: a uid, a puid, an integer type and a free-form dataInfo
 * string. It crosses component boundaries as a Parcelable. The write and read sequences list the
 * same four fields in the same order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于记录，消息来自那里
 */
public class ChatFromInfo implements Parcelable {
    private String uid;
    /**
     * The comment marks this as the value that tells accounts apart, separate from uid.
     */
    private String puid;//区分账号
    private int type;
    /**
     * An opaque string whose meaning depends on type; this class never parses it.
     */
    private String dataInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    public ChatFromInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: uid, puid, type, dataInfo; the Parcel constructor reads exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeInt(this.type);
        dest.writeString(this.dataInfo);
    }

    /**
     * Mirrors writeToParcel; a reordering on one side only would shift every value after it.
     */
    protected ChatFromInfo(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
        this.type = in.readInt();
        this.dataInfo = in.readString();
    }

    public static final Parcelable.Creator<ChatFromInfo> CREATOR = new Parcelable.Creator<ChatFromInfo>() {
        @Override
        public ChatFromInfo createFromParcel(Parcel source) {
            return new ChatFromInfo(source);
        }

        @Override
        public ChatFromInfo[] newArray(int size) {
            return new ChatFromInfo[size];
        }
    };
}
