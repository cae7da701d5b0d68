/*
 * Describes one notice receiver by a name, a puid, three id strings and an int type, and flattens
 * it into an Android Parcel. ApproveNotice and NoticeDetailsPersonnel hold lists of it.
 * ApproveNotice writes and reads those lists through this class's writeToParcel and CREATOR, so
 * this format is nested inside that one.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticePersonnelInfo implements Parcelable {
    /**
     * Fields have package access, so other classes in this package can read or set them directly
     * without going through the setters.
     */
    String name;
    String puid;
    String circleId;
    String deptId;
    String clazzId;
    int type;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Creator<NoticePersonnelInfo> CREATOR = new Creator<NoticePersonnelInfo>() {
        @Override
        public NoticePersonnelInfo createFromParcel(Parcel source) {
            return new NoticePersonnelInfo(source);
        }

        @Override
        public NoticePersonnelInfo[] newArray(int size) {
            return new NoticePersonnelInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings are written, then the int type, in the order the Parcel constructor reads
        // them. ApproveNotice writes lists of this class without class names, so changing this
        // order also changes the stored format of those notices.
        dest.writeString(this.name);
        dest.writeString(this.puid);
        dest.writeString(this.circleId);
        dest.writeString(this.deptId);
        dest.writeString(this.clazzId);
        dest.writeInt(this.type);
    }

    public NoticePersonnelInfo() {
    }

    protected NoticePersonnelInfo(Parcel in) {
        this.name = in.readString();
        this.puid = in.readString();
        this.circleId = in.readString();
        this.deptId = in.readString();
        this.clazzId = in.readString();
        this.type = in.readInt();
    }
}
