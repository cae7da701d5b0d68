/*
 * Holds the class ids and flags of a forwarded chapter, the chapter id and the nested CourseList.
 * AttCourse keeps one as its forwardCourse and parcels it as a nested Parcelable. This class nests
 * the CourseList in turn, which nests each ForwardCourse, so one AttCourse parcel carries the
 * whole chain. Each level's constructor must read in its own write order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The content of a forwarded course chapter: the class, its course list and the chapter id.
 */
public class ForwardSetting implements Parcelable {

    private String id;
    private String bbsid;
    private String chatid;
    private int isretire;
    /**
     * isstart is the only boolean here, while isretire and isthirdaq are ints, so the parcel
     * carries isstart as a single byte.
     */
    private boolean isstart;
    private int isthirdaq;
    private int state;
    private String chapterid;
    private CourseList course;

    public ForwardSetting() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public int getIsretire() {
        return isretire;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }

    public boolean isstart() {
        return isstart;
    }

    public void setIsstart(boolean isstart) {
        this.isstart = isstart;
    }

    public int getIsthirdaq() {
        return isthirdaq;
    }

    public void setIsthirdaq(int isthirdaq) {
        this.isthirdaq = isthirdaq;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public CourseList getCourse() {
        return course;
    }

    public void setCourse(CourseList course) {
        this.course = course;
    }

    /**
     * Reads mirror writeToParcel: three strings, the isretire int, the isstart byte, the isthirdaq
     * and state ints, chapterid, then the course list. Changing one side without the other
     * misreads every later field.
     */
    protected ForwardSetting(Parcel in) {
        id = in.readString();
        bbsid = in.readString();
        chatid = in.readString();
        isretire = in.readInt();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isstart = in.readByte() != 0;
        isthirdaq = in.readInt();
        state = in.readInt();
        chapterid = in.readString();
        // A null course was written as a null marker and reads back as null, so a setting with no
        // course list survives the round trip. The class loader lets the reader find CourseList's
        // CREATOR.
        course = in.readParcelable(CourseList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeInt(isretire);
        dest.writeByte(isstart ? (byte) 1 : (byte) 0);
        dest.writeInt(isthirdaq);
        dest.writeInt(state);
        dest.writeString(chapterid);
        dest.writeParcelable(course, flags);
    }

    public static final Creator<ForwardSetting> CREATOR = new Creator<ForwardSetting>() {
        @Override
        public ForwardSetting createFromParcel(Parcel in) {
            return new ForwardSetting(in);
        }

        @Override
        public ForwardSetting[] newArray(int size) {
            return new ForwardSetting[size];
        }
    };
}
