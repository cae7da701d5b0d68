/*
 * Holds the id, name, cover image URL and teacher text of one forwarded course, with a getter and
 * setter for each. The four strings are parcelled so that a CourseList can carry the course as an
 * element of a typed list.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course of a forwarded course chapter (the "course.data" entries of a forward's content).
 */
public class ForwardCourse implements Parcelable {

    private String id;
    private String name;
    private String imageurl;
    private String teacherfactor;

    public ForwardCourse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    /**
     * Reads the strings in the order writeToParcel writes them: id, name, imageurl, teacherfactor.
     * Each may be null, since readString and writeString carry nulls. Because all four are
     * strings, swapping two lines in only one method gives no error but silently exchanges those
     * fields.
     */
    protected ForwardCourse(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
    }

    /**
     * CourseList passes this creator to createTypedArrayList, and Android requires it to be
     * public, static and named CREATOR.
     */
    public static final Creator<ForwardCourse> CREATOR = new Creator<ForwardCourse>() {
        @Override
        public ForwardCourse createFromParcel(Parcel in) {
            return new ForwardCourse(in);
        }

        @Override
        public ForwardCourse[] newArray(int size) {
            return new ForwardCourse[size];
        }
    };
}
