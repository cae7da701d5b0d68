/*
 * Carries the data a group card needs, including the name, a logo list, a share link, an invite
 * code, an introduction, the creator and a ctype number, and round-trips it through a Parcel.
 * writeToParcel and the Parcel constructor visit the fields in one shared order, and CREATOR calls
 * that constructor when a parcel is read. Otherwise the no-argument constructor and the setters
 * build instances.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A group sent as an attachment (type 7): what its card shows and what joining it needs.
 */
public class AttGroupInfo implements Parcelable {
    private String groupId;
    private String groupName;
    private String bbsId;
    /**
     * A list of logo strings, parcelled with writeStringList; null stays null after reading.
     */
    private List<String> groupLogo;
    private String shareUrl;
    private String inviteCode;
    private String introduce;
    /**
     * An int with no range check here; it keeps 0 when never set and is copied unchanged through
     * the parcel.
     */
    private int ctype;
    private String creatorId;
    private String creatorName;
    private String creatorLogo;
    /**
     * Defaults to 0 when unset, which is also what a reader gets back from the parcel.
     */
    private long createTime;

    public AttGroupInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public List<String> getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(List<String> groupLogo) {
        this.groupLogo = groupLogo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns 0 to mark that no file descriptor is inside the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is this class's parcel format, with groupId first and createTime last. A
     * field added later must be appended at the same point here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.bbsId);
        dest.writeStringList(this.groupLogo);
        dest.writeString(this.shareUrl);
        dest.writeString(this.inviteCode);
        dest.writeString(this.introduce);
        dest.writeInt(this.ctype);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorLogo);
        dest.writeLong(this.createTime);
    }

    /**
     * Mirrors writeToParcel line for line; because most fields are strings, a misordered read
     * gives wrong values rather than an exception.
     */
    protected AttGroupInfo(Parcel in) {
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.bbsId = in.readString();
        this.groupLogo = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.inviteCode = in.readString();
        this.introduce = in.readString();
        this.ctype = in.readInt();
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.creatorLogo = in.readString();
        this.createTime = in.readLong();
    }

    /**
     * Passes each parcel to the protected constructor; newArray gives a sized array of nulls.
     */
    public static final Creator<AttGroupInfo> CREATOR = new Creator<AttGroupInfo>() {
        @Override
        public AttGroupInfo createFromParcel(Parcel source) {
            return new AttGroupInfo(source);
        }

        @Override
        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };
}
