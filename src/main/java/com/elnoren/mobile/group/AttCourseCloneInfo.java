/*
 * Holds five course strings and a nested CourseCloneJson, and carries them across Android
 * components as a Parcel. The Parcel constructor and writeToParcel handle the fields in the same
 * order, CREATOR rebuilds instances, and the setters fill instances built with the no-argument
 * constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.CourseCloneJson;

public class AttCourseCloneInfo implements Parcelable {
    private String courseId;
    private String courseLogo;
    private String courseName;
    private String courseTeacher;
    private String courseDescription;

    private CourseCloneJson cloneJson;

    /**
     * Leaves all fields null until setters run.
     */
    public AttCourseCloneInfo() {
    }

    protected AttCourseCloneInfo(Parcel in) {
        courseId = in.readString();
        courseLogo = in.readString();
        courseName = in.readString();
        courseTeacher = in.readString();
        courseDescription = in.readString();
        // Passes CourseCloneJson's own class loader to rebuild it; a null written here reads back
        // as null.
        cloneJson = in.readParcelable(CourseCloneJson.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(courseLogo);
        dest.writeString(courseName);
        dest.writeString(courseTeacher);
        dest.writeString(courseDescription);
        // Written last to match the read order in the Parcel constructor.
        dest.writeParcelable(cloneJson, flags);
    }

    /**
     * Static field that Android looks up by name to recreate instances from a Parcel.
     */
    public static final Creator<AttCourseCloneInfo> CREATOR = new Creator<AttCourseCloneInfo>() {
        @Override
        public AttCourseCloneInfo createFromParcel(Parcel in) {
            return new AttCourseCloneInfo(in);
        }

        @Override
        public AttCourseCloneInfo[] newArray(int size) {
            return new AttCourseCloneInfo[size];
        }
    };

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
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

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    /**
     * Returns the held object itself, so changes made through it show up here.
     */
    public CourseCloneJson getCloneJson() {
        return cloneJson;
    }

    public void setCloneJson(CourseCloneJson cloneJson) {
        this.cloneJson = cloneJson;
    }
}
