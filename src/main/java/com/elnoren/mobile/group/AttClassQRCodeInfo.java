/*
 * Holds a class QR code's course details and link as plain strings and moves them between Android
 * components through a Parcel. writeToParcel writes every field in one fixed order, the Parcel
 * constructor reads them back in that same order, and CREATOR calls that constructor. The
 * no-argument constructor and the setters fill an instance before it is parcelled.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class's join QR code sent as an attachment: the course it belongs to and the page to open.
 */
public class AttClassQRCodeInfo implements Parcelable {
    private String clazzId;
    private String courseName;
    private String courseTeacher;
    private String courseLogo;
    private String courseDescription;
    private String url;
    private String courseId;
    private String invitecode;

    public AttClassQRCodeInfo() {
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written as null strings and come back as null, so unset values survive the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clazzId);
        dest.writeString(this.courseName);
        dest.writeString(this.courseTeacher);
        dest.writeString(this.courseLogo);
        dest.writeString(this.courseDescription);
        dest.writeString(this.url);
        dest.writeString(this.courseId);
        dest.writeString(this.invitecode);
    }

    /**
     * Must read in exactly the order that writeToParcel writes. Swapping two lines would put, for
     * example, the teacher's name into courseLogo with no error, because every field is a String.
     */
    protected AttClassQRCodeInfo(Parcel in) {
        this.clazzId = in.readString();
        this.courseName = in.readString();
        this.courseTeacher = in.readString();
        this.courseLogo = in.readString();
        this.courseDescription = in.readString();
        this.url = in.readString();
        this.courseId = in.readString();
        this.invitecode = in.readString();
    }

    /**
     * Used by the platform to rebuild instances from a Parcel; newArray returns an array of nulls
     * for typed-array reads.
     */
    public static final Creator<AttClassQRCodeInfo> CREATOR = new Creator<AttClassQRCodeInfo>() {
        @Override
        public AttClassQRCodeInfo createFromParcel(Parcel source) {
            return new AttClassQRCodeInfo(source);
        }

        @Override
        public AttClassQRCodeInfo[] newArray(int size) {
            return new AttClassQRCodeInfo[size];
        }
    };
}
