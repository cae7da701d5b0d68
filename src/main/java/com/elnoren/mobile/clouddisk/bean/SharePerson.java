package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One member of a share ({@code api/share/userslist}, {@code apis/user/getUserByPuid}): the member's puid and
 * the user card the server sends with it (the same shape as a copyright holder's user info).
 */
public class SharePerson implements Parcelable {

    public static final Creator<SharePerson> CREATOR = new Creator<SharePerson>() {
        @Override
        public SharePerson createFromParcel(Parcel in) {
            return new SharePerson(in);
        }

        @Override
        public SharePerson[] newArray(int size) {
            return new SharePerson[size];
        }
    };

    private String puid;
    private CloudCopyRightResponse.CopyRight.UserInfo userInfo;

    public SharePerson() {
    }

    protected SharePerson(Parcel in) {
        this.puid = in.readString();
        this.userInfo = in.readParcelable(CloudCopyRightResponse.CopyRight.UserInfo.class.getClassLoader());
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public CloudCopyRightResponse.CopyRight.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(CloudCopyRightResponse.CopyRight.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeParcelable(this.userInfo, flags);
    }
}
