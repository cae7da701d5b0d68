/*
 * Holds a user's profile fields and can travel either as a Parcel or through Java serialization.
 * writeToParcel and the Parcel constructor cover all fifteen fields, twelve strings and three
 * ints, in one fixed order. Each read must match the write at the same position. Setters store
 * values unchecked, so the strings may be null and the ints default to 0. CREATOR is what the
 * framework calls to rebuild a profile from a Parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A user's profile as the contacts and person-center screens read it, with the user's invite code.
 */
public class UserProfile implements Parcelable, Serializable {
    private String uid;
    private String puid;
    private String fid;
    private String name;
    private String nick;
    private String phone;
    private String email;
    private String dept;
    private int rights;
    private String pic;
    private int sex;
    private String schoolname;
    private String inviteCode;
    private String inviteCodeUrl;
    /**
     * Stays 0 until set.
     */
    private int myReplyCount;

    public UserProfile() {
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

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public void setInviteCodeUrl(String inviteCodeUrl) {
        this.inviteCodeUrl = inviteCodeUrl;
    }

    public int getMyReplyCount() {
        return myReplyCount;
    }

    public void setMyReplyCount(int myReplyCount) {
        this.myReplyCount = myReplyCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the format; the constructor reads fields back purely by
        // position, with no names or tags.
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.fid);
        dest.writeString(this.name);
        dest.writeString(this.nick);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.dept);
        // rights sits between dept and pic in both methods. If a string were inserted before it in
        // only one method, readInt would land on string data and every later field would be read
        // wrongly.
        dest.writeInt(this.rights);
        dest.writeString(this.pic);
        dest.writeInt(this.sex);
        dest.writeString(this.schoolname);
        dest.writeString(this.inviteCode);
        dest.writeString(this.inviteCodeUrl);
        // myReplyCount is last on both sides, so a new field must be added to writeToParcel and
        // the constructor at the same position.
        dest.writeInt(this.myReplyCount);
    }

    /**
     * Mirrors writeToParcel field for field; readString gives back null where a null string was
     * written.
     */
    protected UserProfile(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
        this.fid = in.readString();
        this.name = in.readString();
        this.nick = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.dept = in.readString();
        this.rights = in.readInt();
        this.pic = in.readString();
        this.sex = in.readInt();
        this.schoolname = in.readString();
        this.inviteCode = in.readString();
        this.inviteCodeUrl = in.readString();
        this.myReplyCount = in.readInt();
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new UserProfile[size];
        }
    };
}
