/*
 * Mutable Parcelable holder for five locally set course values, filled through setters and sent
 * between Android components. The Parcel constructor and writeToParcel must handle the five fields
 * in the same order, courseId, chapterId, courseName, filePath, then subRoomId. getTag builds the
 * same course_chapter key format as Rk46LiveParams.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地传递参数，可序列化
 */
public class Rk46LocalParams implements Parcelable {

    private String courseId;

    private String chapterId;

    /**
     * 课程名称
     */
    private String courseName;

    private String filePath;

    private String subRoomId;


    public Rk46LocalParams() {

    }

    /**
     * Reads in the write order; a mismatch would put each value into the wrong field.
     */
    public Rk46LocalParams(Parcel in) {
        courseId = in.readString();
        chapterId = in.readString();
        courseName = in.readString();
        filePath = in.readString();
        subRoomId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(chapterId);
        dest.writeString(courseName);
        dest.writeString(filePath);
        dest.writeString(subRoomId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rk46LocalParams> CREATOR = new Creator<Rk46LocalParams>() {
        @Override
        public Rk46LocalParams createFromParcel(Parcel in) {
            return new Rk46LocalParams(in);
        }

        @Override
        public Rk46LocalParams[] newArray(int size) {
            return new Rk46LocalParams[size];
        }
    };

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    /**
     * A null id appears as "null": courseId "12" with an unset chapterId gives "12_null".
     */
    public String getTag() {
        return courseId + "_" + chapterId;
    }
}
