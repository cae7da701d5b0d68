package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.group.UserProfile;

/**
 * A user card sent as an attachment.
 */
public class UserForwordInfo implements Parcelable {
    private String uid;
    private String puid;
    private String name;
    private String pic;

    public UserForwordInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * The card of the given profile.
     */
    public static UserForwordInfo castUserInfo(UserProfile profile) {
        UserForwordInfo info = new UserForwordInfo();
        if (profile != null) {
            info.setUid(profile.getUid());
            info.setPuid(profile.getPuid());
            info.setName(profile.getName());
            info.setPic(profile.getPic());
        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.name);
        dest.writeString(this.pic);
    }

    protected UserForwordInfo(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
    }

    public static final Creator<UserForwordInfo> CREATOR = new Creator<UserForwordInfo>() {
        @Override
        public UserForwordInfo createFromParcel(Parcel source) {
            return new UserForwordInfo(source);
        }

        @Override
        public UserForwordInfo[] newArray(int size) {
            return new UserForwordInfo[size];
        }
    };
}
