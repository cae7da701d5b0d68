/*
 * Holds one row of a class member list: two user id fields, the name, login name, image, integral
 * and a row type. It is parcelled so the list can pass between components. writeToParcel and the
 * Parcel constructor move the six strings and then the type int in one shared order, and the
 * getters and setters are plain field access.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a class as the student's class page lists it. Students carry uid; teachers and
 * assistants (TeacherListData) carry userId. type 1 marks a section header row the page makes.
 */
public class StudentClassMember implements Parcelable {
    private String uid;
    private String userId;
    private String name;
    private String loginName;
    private String img;
    /**
     * integral is held as a string, so any numeric use needs a parse first.
     */
    private String integral;
    /**
     * type stays 0 unless setType is called, so a row built without it never carries the header
     * value 1.
     */
    private int type;

    public StudentClassMember() {
    }

    /**
     * Reads must mirror writeToParcel: uid, userId, name, loginName, img, integral, then type. The
     * six fields are all strings, so swapping any two of them in one method only raises no error
     * and silently puts a value in the wrong field.
     */
    protected StudentClassMember(Parcel in) {
        uid = in.readString();
        userId = in.readString();
        name = in.readString();
        loginName = in.readString();
        img = in.readString();
        integral = in.readString();
        type = in.readInt();
    }

    /**
     * Android finds this public static field by name when it rebuilds a member, including the
     * elements of a typed list.
     */
    public static final Creator<StudentClassMember> CREATOR = new Creator<StudentClassMember>() {
        @Override
        public StudentClassMember createFromParcel(Parcel in) {
            return new StudentClassMember(in);
        }

        @Override
        public StudentClassMember[] newArray(int size) {
            return new StudentClassMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(loginName);
        dest.writeString(img);
        dest.writeString(integral);
        dest.writeInt(type);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
