/*
 * Holds course identifiers, a course name, an image address, teacherfactor and bbsid, and moves
 * them between components as a Parcelable. Every field is marked @Expose, so a Gson instance that
 * excludes unmarked fields still maps them. The Parcel layout starts with bbsid, not declaration
 * order, and ChatCourseInfo appends its own fields right after it, so any change to the order or
 * count here must be matched by both readers.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AttCourseInfo implements Parcelable {
    @Expose
    public String courseid;

    @Expose
    public String classid;
    @Expose
    public String coursename;
    @Expose
    public String imageUrl;

    @Expose
    public String teacherfactor;

    @Expose
    public String bbsid;

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    /**
     * Leaves every field null.
     */
    public AttCourseInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes bbsid, courseid, classid, coursename, imageUrl, teacherfactor; the Parcel constructor
     * reads the same sequence, and ChatCourseInfo continues writing right after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bbsid);
        dest.writeString(this.courseid);
        dest.writeString(this.classid);
        dest.writeString(this.coursename);
        dest.writeString(this.imageUrl);
        dest.writeString(this.teacherfactor);
    }

    /**
     * Protected so ChatCourseInfo can read this six-string prefix before its own fields.
     */
    protected AttCourseInfo(Parcel in) {
        this.bbsid = in.readString();
        this.courseid = in.readString();
        this.classid = in.readString();
        this.coursename = in.readString();
        this.imageUrl = in.readString();
        this.teacherfactor = in.readString();
    }

    /**
     * Only ever builds an AttCourseInfo; a subclass needs its own CREATOR to read its extra
     * fields.
     */
    public static final Creator<AttCourseInfo> CREATOR = new Creator<AttCourseInfo>() {
        @Override
        public AttCourseInfo createFromParcel(Parcel source) {
            return new AttCourseInfo(source);
        }

        @Override
        public AttCourseInfo[] newArray(int size) {
            return new AttCourseInfo[size];
        }
    };
}
