/*
 * Carries one course's fields through a Parcel so it can travel in intents and bundles. Its parcel
 * constructor and writeToParcel move the same seven strings in the same order, and
 * CourseInfoBean.AttLessonBean reuses both by extending this class.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Course attachment ("att_lesson" of an Attachment, type 21): the course's id, name, cover
 * (imageurl), address (surl) and its teacher (uid, loginname, uname).
 */
public class Att_CourseInfo implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild instances. createFromParcel delegates to the
     * parcel constructor, and newArray only sizes an empty array.
     */
    public static final Creator<Att_CourseInfo> CREATOR = new Creator<Att_CourseInfo>() {
        @Override
        public Att_CourseInfo createFromParcel(Parcel in) {
            return new Att_CourseInfo(in);
        }

        @Override
        public Att_CourseInfo[] newArray(int size) {
            return new Att_CourseInfo[size];
        }
    };

    private String id;
    private String uid;
    private String name;
    private String imageurl;
    private String surl;
    private String loginname;
    private String uname;

    /**
     * Every field stays null here until a setter fills it.
     */
    public Att_CourseInfo() {
    }

    /**
     * Strings in a Parcel are positional, so these reads must keep the exact order of
     * writeToParcel. Swapping two lines in only one of the methods would silently put, say, the
     * cover address into name. A string written as null reads back as null.
     */
    protected Att_CourseInfo(Parcel in) {
        id = in.readString();
        uid = in.readString();
        name = in.readString();
        imageurl = in.readString();
        surl = in.readString();
        loginname = in.readString();
        uname = in.readString();
    }

    /**
     * Writes in the order id, uid, name, imageurl, surl, loginname, uname, which the parcel
     * constructor mirrors.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(surl);
        dest.writeString(loginname);
        dest.writeString(uname);
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
