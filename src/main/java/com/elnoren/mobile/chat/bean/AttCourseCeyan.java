/*
 * Describes a course quiz entry: class, work and course ids, a title, the URL to open, a toolbar
 * type and a logo. Instances are sent through Parcels. The only constructor takes a Parcel, so a
 * new object is normally obtained through CREATOR and then adjusted with the setters.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttCourseCeyan implements Parcelable {

    private String clazzId;  //班级ID

    private String workid; //考试ID

    private String title;//标题

    private String url;//打开的url

    private String courseId;//课程ID

    /**
     * An integer code for the toolbar variant; no value is checked or defaulted in this class.
     */
    private int toolbarType;//菜单类型

    private String logo;

    /**
     * The field order here must mirror writeToParcel: five strings, the int toolbarType, then logo
     * last.
     */
    protected AttCourseCeyan(Parcel in) {
        clazzId = in.readString();
        workid = in.readString();
        title = in.readString();
        url = in.readString();
        courseId = in.readString();
        toolbarType = in.readInt();
        logo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes toolbarType as the sixth value and logo after it; the constructor relies on exactly
     * this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clazzId);
        dest.writeString(workid);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(courseId);
        dest.writeInt(toolbarType);
        dest.writeString(logo);
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Rebuilds instances from a Parcel by way of the protected constructor, which is the only way
     * this class itself creates them.
     */
    public static final Creator<AttCourseCeyan> CREATOR = new Creator<AttCourseCeyan>() {
        @Override
        public AttCourseCeyan createFromParcel(Parcel in) {
            return new AttCourseCeyan(in);
        }

        @Override
        public AttCourseCeyan[] newArray(int size) {
            return new AttCourseCeyan[size];
        }
    };

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
