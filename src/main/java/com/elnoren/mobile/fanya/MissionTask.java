/*
 * Holds six string fields for one mission task and moves them through an Android Parcel in
 * declaration order. The fields are package-private, so code in the same package can set them
 * directly without calling the setters. Nothing here checks or changes the values.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class MissionTask implements Parcelable {

    String content;
    String classId;
    String courseId;
    String title;
    String puid;
    String currentVersion;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public MissionTask() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString stores a null marker when a field is null, so null fields survive the round
        // trip as null.
        dest.writeString(this.content);
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        dest.writeString(this.title);
        dest.writeString(this.puid);
        dest.writeString(this.currentVersion);
    }

    protected MissionTask(Parcel in) {
        // The constructor reads the six strings in the same order they were written; swapping any
        // two reads would swap those values with no error raised.
        this.content = in.readString();
        this.classId = in.readString();
        this.courseId = in.readString();
        this.title = in.readString();
        this.puid = in.readString();
        this.currentVersion = in.readString();
    }

    /**
     * The framework calls CREATOR to rebuild tasks through the protected constructor.
     */
    public static final Creator<MissionTask> CREATOR = new Creator<MissionTask>() {
        @Override
        public MissionTask createFromParcel(Parcel source) {
            return new MissionTask(source);
        }

        @Override
        public MissionTask[] newArray(int size) {
            return new MissionTask[size];
        }
    };
}
