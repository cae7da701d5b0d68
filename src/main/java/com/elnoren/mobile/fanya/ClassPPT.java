package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A courseware file or folder (type 4) of a class, as the PPT list and folder endpoints send it.
 */
public class ClassPPT implements Parcelable {

    private long aid;
    private int type;
    private String title;
    private String subtitle;
    private String logo;
    private String typeTitle;
    private String tjTitle;
    private int topsign;
    private int shareType;
    private int childFileNum;
    private int childFolderNum;
    private String extraInfo;

    public ClassPPT() {
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getChildFileNum() {
        return childFileNum;
    }

    public void setChildFileNum(int childFileNum) {
        this.childFileNum = childFileNum;
    }

    public int getChildFolderNum() {
        return childFolderNum;
    }

    public void setChildFolderNum(int childFolderNum) {
        this.childFolderNum = childFolderNum;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    protected ClassPPT(Parcel in) {
        aid = in.readLong();
        type = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        logo = in.readString();
        typeTitle = in.readString();
        tjTitle = in.readString();
        topsign = in.readInt();
        shareType = in.readInt();
        childFileNum = in.readInt();
        childFolderNum = in.readInt();
        extraInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(aid);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(logo);
        dest.writeString(typeTitle);
        dest.writeString(tjTitle);
        dest.writeInt(topsign);
        dest.writeInt(shareType);
        dest.writeInt(childFileNum);
        dest.writeInt(childFolderNum);
        dest.writeString(extraInfo);
    }

    public static final Creator<ClassPPT> CREATOR = new Creator<ClassPPT>() {
        @Override
        public ClassPPT createFromParcel(Parcel in) {
            return new ClassPPT(in);
        }

        @Override
        public ClassPPT[] newArray(int size) {
            return new ClassPPT[size];
        }
    };
}
