/*
 * Wraps the list of forwarded courses so it can be parcelled inside a forwarded chapter's
 * ForwardSetting. The list is the only state, and it passes through writeTypedList and
 * createTypedArrayList.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The "course" object of a forwarded chapter: {"data": [course, ...]}.
 */
public class CourseList implements Parcelable {

    private List<ForwardCourse> data;

    public CourseList() {
    }

    public List<ForwardCourse> getData() {
        return data;
    }

    public void setData(List<ForwardCourse> data) {
        this.data = data;
    }

    protected CourseList(Parcel in) {
        // Each element is rebuilt with ForwardCourse.CREATOR. A null list written by
        // writeTypedList reads back as null, not as an empty list.
        data = in.createTypedArrayList(ForwardCourse.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
        @Override
        public CourseList createFromParcel(Parcel in) {
            return new CourseList(in);
        }

        @Override
        public CourseList[] newArray(int size) {
            return new CourseList[size];
        }
    };
}
