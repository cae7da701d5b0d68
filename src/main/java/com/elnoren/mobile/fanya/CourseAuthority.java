/*
 * Carries nine course permission flags as ints and moves them through an Android Parcel in a fixed
 * order. The setters accept any int, so nothing here limits a flag to the 0 and 1 named in the
 * field comments. Callers read a flag through its getter and compare the value themselves.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseAuthority implements Parcelable {

    private int homework; //0=禁用,1=启用
    private int examine;  //0=禁用,1=启用
    private int courseset; //0=禁用,1=启用
    private int information; //0=禁用,1=启用
    private int statistics; //0=禁用,1=启用
    private int notice; //0=禁用,1=启用
    private int discuss; //0=禁用,1=启用
    private int knowledge; //0=禁用,1=启用
    private int editChapter; //0=禁用,1=启用

    public int getHomework() {
        return homework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public int getExamine() {
        return examine;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    public int getCourseset() {
        return courseset;
    }

    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    public int getInformation() {
        return information;
    }

    public void setInformation(int information) {
        this.information = information;
    }

    public int getStatistics() {
        return statistics;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public int getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(int knowledge) {
        this.knowledge = knowledge;
    }

    public int getEditChapter() {
        return editChapter;
    }

    public void setEditChapter(int editChapter) {
        this.editChapter = editChapter;
    }

    /**
     * This constructor leaves every flag at 0, which means all nine features start disabled until
     * a setter or the Parcel constructor fills them in.
     */
    public CourseAuthority() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data has no field names, so this write order is the only format, and the Parcel
        // constructor must read in exactly the same sequence.
        dest.writeInt(this.homework);
        dest.writeInt(this.examine);
        dest.writeInt(this.courseset);
        dest.writeInt(this.information);
        dest.writeInt(this.statistics);
        dest.writeInt(this.notice);
        dest.writeInt(this.discuss);
        dest.writeInt(this.knowledge);
        dest.writeInt(this.editChapter);
    }

    protected CourseAuthority(Parcel in) {
        // If the reads fall out of step with the writes, values land in the wrong fields. For
        // example, swapping the examine and courseset reads would give each of those flags the
        // other's stored value, with no error raised.
        this.homework = in.readInt();
        this.examine = in.readInt();
        this.courseset = in.readInt();
        this.information = in.readInt();
        this.statistics = in.readInt();
        this.notice = in.readInt();
        this.discuss = in.readInt();
        this.knowledge = in.readInt();
        this.editChapter = in.readInt();
    }

    /**
     * The framework uses CREATOR to rebuild instances through the protected constructor, and
     * newArray to allocate typed arrays when a whole array is unparceled.
     */
    public static final Creator<CourseAuthority> CREATOR = new Creator<CourseAuthority>() {
        @Override
        public CourseAuthority createFromParcel(Parcel source) {
            return new CourseAuthority(source);
        }

        @Override
        public CourseAuthority[] newArray(int size) {
            return new CourseAuthority[size];
        }
    };
}
