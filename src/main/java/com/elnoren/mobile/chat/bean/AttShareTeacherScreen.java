/*
 * Message body for a classroom screen share. It wraps a title, a logo, a command string, a start
 * time and a nested AttShareTeacherScreenData that holds the stream details. writeToParcel and the
 * Parcel constructor keep the same order, and the nested data travels inside this parcel as its
 * own Parcelable.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课堂分享屏幕的消息体
 */
public class AttShareTeacherScreen implements Parcelable {
    private String title;
    private String logo;
    private String cmd;//命令
    /**
     * A long value, so the whole 64-bit time survives the parcel; the unit is not fixed here.
     */
    private long startTime;
    /**
     * Nested stream details; it may be null, and the parcel code writes and reads it through
     * Parcelable handling rather than field by field.
     */
    private AttShareTeacherScreenData data;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public AttShareTeacherScreenData getData() {
        return data;
    }

    public void setData(AttShareTeacherScreenData data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public AttShareTeacherScreen() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the nested object's class name and then its own fields; a null data
     * is written as a null marker and is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeString(this.cmd);
        dest.writeLong(this.startTime);
        dest.writeParcelable(this.data, flags);
    }

    protected AttShareTeacherScreen(Parcel in) {
        this.title = in.readString();
        this.logo = in.readString();
        this.cmd = in.readString();
        this.startTime = in.readLong();
        // The class loader of AttShareTeacherScreenData is passed so the recorded class name can
        // be resolved when this object is unparcelled.
        this.data = in.readParcelable(AttShareTeacherScreenData.class.getClassLoader());
    }

    public static final Parcelable.Creator<AttShareTeacherScreen> CREATOR = new Parcelable.Creator<AttShareTeacherScreen>() {
        @Override
        public AttShareTeacherScreen createFromParcel(Parcel source) {
            return new AttShareTeacherScreen(source);
        }

        @Override
        public AttShareTeacherScreen[] newArray(int size) {
            return new AttShareTeacherScreen[size];
        }
    };
}
