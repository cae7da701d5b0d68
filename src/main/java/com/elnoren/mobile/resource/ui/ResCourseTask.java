/*
 * A Parcelable holder for a course task: an id, an active type, a title, a Course, a Clazz and an
 * extra-info string, so it can travel in a Parcel. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor reads them back in that same order. CREATOR is how the
 * framework rebuilds an instance from a Parcel.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

public class ResCourseTask implements Parcelable {

    private String uniqueId;
    private int activeType;
    private String title;
    private Course course;

    private Clazz clazz;
    private String extraInfo;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public ResCourseTask() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in ResCourseTask(Parcel). A field added in one
        // place has to be added at the same position in the other, or every later field is read
        // wrongly.
        dest.writeString(this.uniqueId);
        dest.writeInt(this.activeType);
        dest.writeString(this.title);
        // writeParcelable accepts null and writes a marker, which readParcelable later turns back
        // into null.
        dest.writeParcelable(this.course, flags);
        dest.writeParcelable(this.clazz, flags);
        dest.writeString(this.extraInfo);
    }

    protected ResCourseTask(Parcel in) {
        this.uniqueId = in.readString();
        this.activeType = in.readInt();
        this.title = in.readString();
        // Course's own class loader is passed so the framework can find the class when it rebuilds
        // the nested object.
        this.course = in.readParcelable(Course.class.getClassLoader());
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.extraInfo = in.readString();
    }

    /**
     * The Parcelable contract needs a public static field with exactly this name.
     */
    public static final Creator<ResCourseTask> CREATOR = new Creator<ResCourseTask>() {
        @Override
        public ResCourseTask createFromParcel(Parcel source) {
            return new ResCourseTask(source);
        }

        @Override
        public ResCourseTask[] newArray(int size) {
            return new ResCourseTask[size];
        }
    };
}
