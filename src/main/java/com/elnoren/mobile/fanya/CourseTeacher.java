/*
 * Holds one course teacher's ids, name and avatar as plain strings, and lets them travel between
 * Android components in a Parcel. writeToParcel writes the four fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher or assistant of a course, as getTeacher sends it in teamTeacherList and
 * teamAssistantList.
 */
public class CourseTeacher implements Parcelable {

    private String userId;
    private String personName;
    private String personId;
    private String avatar;

    public CourseTeacher() {
    }

    /**
     * The reads must follow writeToParcel's order (userId, personName, personId, avatar); since
     * every field is a String, swapping two lines would silently swap their values rather than
     * fail.
     */
    protected CourseTeacher(Parcel in) {
        userId = in.readString();
        personName = in.readString();
        personId = in.readString();
        avatar = in.readString();
    }

    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel in) {
            return new CourseTeacher(in);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(personName);
        dest.writeString(personId);
        dest.writeString(avatar);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
