/*
 * Holds one roster member and carries it between screens as a Parcelable. writeToParcel writes six
 * strings and then three ints, and the Parcel constructor reads them back in that same order, so
 * both must change together when a field is added.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member row of the class roster (getclassperson and its sorted variants). role 3 marks an
 * assistant, 4 a student that may be made one; type 1 is the synthetic header row the roster puts
 * first. integral is the member's class score.
 */
public class ClassManageStudent implements Parcelable {
    private String personId;
    private String uid;
    private String name;
    private String loginName;
    private String img;
    private String url;
    private int role;
    private int integral;
    private int type;

    /**
     * Leaves every string null and every int 0; with type 0, such a row is not the header row.
     */
    public ClassManageStudent() {
    }

    /**
     * Reads fields by position, since a Parcel has no names; reading out of order would silently
     * put, say, the uid into personId.
     */
    protected ClassManageStudent(Parcel in) {
        personId = in.readString();
        uid = in.readString();
        name = in.readString();
        loginName = in.readString();
        img = in.readString();
        url = in.readString();
        role = in.readInt();
        integral = in.readInt();
        type = in.readInt();
    }

    /**
     * Parcel and Intent readers use this to rebuild members, singly or as arrays; newArray only
     * allocates empty slots.
     */
    public static final Creator<ClassManageStudent> CREATOR = new Creator<ClassManageStudent>() {
        @Override
        public ClassManageStudent createFromParcel(Parcel in) {
            return new ClassManageStudent(in);
        }

        @Override
        public ClassManageStudent[] newArray(int size) {
            return new ClassManageStudent[size];
        }
    };

    /**
     * 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null here; writeString accepts null, and readString gives it back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(personId);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(loginName);
        dest.writeString(img);
        dest.writeString(url);
        dest.writeInt(role);
        dest.writeInt(integral);
        dest.writeInt(type);
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
