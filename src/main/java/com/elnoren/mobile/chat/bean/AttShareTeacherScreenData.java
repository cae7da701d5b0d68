/*
 * Carries the stream details of a screen share: class and course ids, a list of teacher addresses,
 * an RTSP port and path, and a share type code. It travels inside AttShareTeacherScreen.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AttShareTeacherScreenData implements Parcelable {
    /**
     * Type code 0, commented as the teacher projecting the screen; this class does not check that
     * screenShareType holds it.
     */
    public static final int TEACHER_SHARE_SCRREN=0;//老师端投屏
    /**
     * Type code 1, commented as a student showing their screen.
     */
    public static final int STUDENT_SHOW=1;//学生展示
    private String classId;
    private String courseId;
    /**
     * A list of addresses rather than a single one; the parcel code keeps it as an ArrayList so it
     * round-trips as the same type.
     */
    private ArrayList<String> teacherip;
    /**
     * Port for the RTSP stream; it stays 0 unless set or read from a parcel.
     */
    private int rtspport;
    /**
     * RTSP path that pairs with one of the teacherip entries and rtspport to locate the stream.
     */
    private String rtsppath;
    /**
     * Holds TEACHER_SHARE_SCRREN or STUDENT_SHOW when filled by the sender; any other int passes
     * through unchanged.
     */
    private int screenShareType;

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

    public ArrayList<String> getTeacherip() {
        return teacherip;
    }

    public void setTeacherip(ArrayList<String> teacherip) {
        this.teacherip = teacherip;
    }

    public int getRtspport() {
        return rtspport;
    }

    public void setRtspport(int rtspport) {
        this.rtspport = rtspport;
    }

    public String getRtsppath() {
        return rtsppath;
    }

    public void setRtsppath(String rtsppath) {
        this.rtsppath = rtsppath;
    }

    public int getScreenShareType() {
        return screenShareType;
    }

    public void setScreenShareType(int screenShareType) {
        this.screenShareType = screenShareType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        // writeStringList writes a null list as a length of -1, and createStringArrayList turns
        // that back into null, so a missing list stays missing instead of becoming empty.
        dest.writeStringList(this.teacherip);
        dest.writeInt(this.rtspport);
        dest.writeString(this.rtsppath);
        dest.writeInt(this.screenShareType);
    }

    public AttShareTeacherScreenData() {
    }

    protected AttShareTeacherScreenData(Parcel in) {
        this.classId = in.readString();
        this.courseId = in.readString();
        // Returns a fresh ArrayList, or null if null was written, which keeps the order written in
        // writeToParcel intact.
        this.teacherip = in.createStringArrayList();
        this.rtspport = in.readInt();
        this.rtsppath = in.readString();
        this.screenShareType = in.readInt();
    }

    public static final Parcelable.Creator<AttShareTeacherScreenData> CREATOR = new Parcelable.Creator<AttShareTeacherScreenData>() {
        @Override
        public AttShareTeacherScreenData createFromParcel(Parcel source) {
            return new AttShareTeacherScreenData(source);
        }

        @Override
        public AttShareTeacherScreenData[] newArray(int size) {
            return new AttShareTeacherScreenData[size];
        }
    };
}
