/*
 * Extends the course info with a chat id, a teacher flag, a class score and a class name, all
 * marked @Expose like the parent's fields. Its Parcel form is the parent's six strings followed by
 * these four values, and its own CREATOR and constructor read them back in that order.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

public class ChatCourseInfo extends AttCourseInfo{
    @Expose
    private String chatid;

    /**
     * Defaults to false for objects not built from a Parcel.
     */
    @Expose
    private boolean isTeacher = false;

    @Expose
    private int classscore;

    @Expose
    private String clazzName;

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public int getClassscore() {
        return classscore;
    }

    public void setClassscore(int classscore) {
        this.classscore = classscore;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public ChatCourseInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that the super(in) call in the Parcel constructor reads them
        // before the extras.
        super.writeToParcel(dest, flags);
        dest.writeString(this.chatid);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isTeacher ? (byte) 1 : (byte) 0);
        dest.writeInt(this.classscore);
        dest.writeString(this.clazzName);
    }

    protected ChatCourseInfo(Parcel in) {
        super(in);
        this.chatid = in.readString();
        // Any non-zero byte reads as true.
        this.isTeacher = in.readByte() != 0;
        this.classscore = in.readInt();
        this.clazzName = in.readString();
    }

    /**
     * Shadows the parent's CREATOR; without it a Parcel would yield a plain AttCourseInfo and
     * leave the four extra values unread.
     */
    public static final Creator<ChatCourseInfo> CREATOR = new Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel source) {
            return new ChatCourseInfo(source);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };
}
