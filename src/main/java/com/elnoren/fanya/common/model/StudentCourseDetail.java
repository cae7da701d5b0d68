/*
 * Holds a course detail entry (a right-hand text, a title and a list of Content subtitles) and
 * flattens it into an Android Parcel. The two strings are written first and the list last, and the
 * Parcel constructor reads them back in the same order into a new ArrayList, using Content's class
 * loader to rebuild the items.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 课程实体类
 */
public class StudentCourseDetail implements Parcelable {
    private String right;
    private String title;
    private List<Content> subtitle;

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Content> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(List<Content> subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.right);
        dest.writeString(this.title);
        // writeList writes each element as a generic value, so Content items must be of a type
        // that Parcel can write.
        dest.writeList(this.subtitle);
    }

    protected StudentCourseDetail(Parcel in) {
        this.right = in.readString();
        this.title = in.readString();
        // readList fills an existing list, so the field is first set to a fresh empty ArrayList.
        this.subtitle = new ArrayList<Content>();
        in.readList(this.subtitle, Content.class.getClassLoader());
    }

    public static final Creator<StudentCourseDetail> CREATOR = new Creator<StudentCourseDetail>() {
        @Override
        public StudentCourseDetail createFromParcel(Parcel source) {
            return new StudentCourseDetail(source);
        }

        @Override
        public StudentCourseDetail[] newArray(int size) {
            return new StudentCourseDetail[size];
        }
    };
}
