/*
 * Holds a note's id, creator, title, share URL, summary, image list and an isRtf flag, and passes
 * it between components through a Parcel. Fields are written and read in declaration order, with
 * the image list sent as a string list. The setters store references directly, with no copying or
 * validation.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResNote implements Parcelable {

    private String cid;//笔记id
    private String createrId;
    private String createrName;
    private String title;//标题
    private String shareUrl;

    private String summary;//摘要
    private List<String> imgs;

    private int isRtf;


    protected ResNote(Parcel in) {
        cid = in.readString();
        createrId = in.readString();
        createrName = in.readString();
        title = in.readString();
        shareUrl = in.readString();
        summary = in.readString();
        // createStringArrayList builds a new ArrayList from the parcel, so after reading, imgs is
        // an ArrayList whatever List type was set before writing. A null list written by
        // writeStringList comes back as null.
        imgs = in.createStringArrayList();
        isRtf = in.readInt();
    }

    public static final Creator<ResNote> CREATOR = new Creator<ResNote>() {
        @Override
        public ResNote createFromParcel(Parcel in) {
            return new ResNote(in);
        }

        @Override
        public ResNote[] newArray(int size) {
            return new ResNote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in the same order as the Parcel constructor, with writeStringList paired to
     * createStringArrayList for imgs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(createrId);
        dest.writeString(createrName);
        dest.writeString(title);
        dest.writeString(shareUrl);
        dest.writeString(summary);
        dest.writeStringList(imgs);
        dest.writeInt(isRtf);
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getImgs and the
     * next writeToParcel.
     */
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public ResNote() {

    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }
}
