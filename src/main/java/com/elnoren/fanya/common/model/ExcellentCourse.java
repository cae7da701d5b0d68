/*
 * Plain course record (teacher text, image link, name, numeric id and link) that can be passed
 * through an Android Parcel. writeToParcel writes the five fields in declaration order, the Parcel
 * constructor reads them back in that same order, and CREATOR builds instances and arrays for the
 * framework.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ 课程实体类
 */
public class ExcellentCourse implements Parcelable {
    private String teacherfactor;
    private String imageurl;
    private String name;
    private int courseId;
    private String url;

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    public ExcellentCourse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.teacherfactor);
        dest.writeString(this.imageurl);
        dest.writeString(this.name);
        dest.writeInt(this.courseId);
        dest.writeString(this.url);
    }

    protected ExcellentCourse(Parcel in) {
        this.teacherfactor = in.readString();
        this.imageurl = in.readString();
        this.name = in.readString();
        this.courseId = in.readInt();
        this.url = in.readString();
    }

    /**
     * The framework looks up this public static field by name when unparceling; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<ExcellentCourse> CREATOR = new Creator<ExcellentCourse>() {
        @Override
        public ExcellentCourse createFromParcel(Parcel source) {
            return new ExcellentCourse(source);
        }

        @Override
        public ExcellentCourse[] newArray(int size) {
            return new ExcellentCourse[size];
        }
    };
}
