/*
 * Describes one entry in a course management list. type picks one of the COURSE_ constants,
 * courseTeacher carries the teacher for teacher rows, and isEmpty marks an entry without content.
 * All three fields go through a Parcel in a fixed order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseManageItem implements Parcelable {

    /**
     * The constants run from 0x4600 to 0x4607, which is 17920 to 17927 in decimal; type is a plain
     * int, and its setter accepts values outside this range.
     */
    public static final int COURSE_DETAIL = 0x4600; //基本信息
    public static final int COURSE_INTRODUCTION = 0x4601; //课程简介
    public static final int COURSE_TEACHER_TEAM = 0x4602; //教师团队
    public static final int COURSE_ASSISTANT_TEAM = 0x4603; //助教团队
    public static final int COURSE_DELETE = 0x4604; //删除课程
    public static final int COURSE_TEACHER_ITEM = 0x4605; //任课教师
    public static final int COURSE_CHAPTER_SERIAL_NUMBER = 0x4606; //章节序号设置
    public static final int COURSE_CLONE=0x4607;//课程镜像

    private boolean isEmpty;
    private CourseTeacher courseTeacher;
    private int type;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(CourseTeacher courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public CourseManageItem() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is teacher, type, then the empty flag as one byte; the Parcel constructor
        // reads the same three in the same order. A null teacher is read back as null.
        dest.writeParcelable(this.courseTeacher, flags);
        dest.writeInt(this.type);
        dest.writeByte(this.isEmpty ? (byte) 1 : (byte) 0);
    }

    protected CourseManageItem(Parcel in) {
        this.courseTeacher = in.readParcelable(CourseTeacher.class.getClassLoader());
        this.type = in.readInt();
        this.isEmpty = in.readByte() != 0;
    }

    public static final Creator<CourseManageItem> CREATOR = new Creator<CourseManageItem>() {
        @Override
        public CourseManageItem createFromParcel(Parcel source) {
            return new CourseManageItem(source);
        }

        @Override
        public CourseManageItem[] newArray(int size) {
            return new CourseManageItem[size];
        }
    };
}
