/*
 * Holds the fields of a note as a plain value object and carries it between Android components
 * through the Parcelable interface. Values come in through the setters or are rebuilt from a
 * Parcel. writeToParcel writes fourteen values in a fixed order, and the Parcel constructor reads
 * them back in that same order, so the two lists must always be changed together. The static
 * CREATOR is what the platform calls to rebuild single instances and arrays.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttNote implements Parcelable {
    private String  creatorId; // 创建者id
    private String  creatorName; // 创建者昵称
    private String  creatorAvatar; // 创建者头像
    private String  creatorOrganization; // 创建者机构
    private String  noteBookCid; // 笔记本id
    private String  noteBookName; // 笔记本名字
    private String  noteBookOpenState; // 笔记本公开状态
    private long    createTime; // 创建时间
    private String  cid; // 笔记id
    private String  title; // 笔记标题
    private String  contentTxt; // 笔记内容文本
    /**
     * May be null. writeStringList then writes a null marker, and createStringArrayList turns it
     * back into null, so a null list survives the round trip.
     */
    private java.util.List<String> images; //图片
    private String  shareUrl; // 分享地址
    /**
     * Kept as an int, not a boolean, and passed through unchanged with no check of its range.
     */
    private int isRtf; //是否是RTF笔记

    /**
     * Leaves every field at its default: null strings and list, and zero for createTime and isRtf.
     * Fill it through the setters.
     */
    public AttNote() {
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up in this object.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(creatorId);
        out.writeString(creatorName);
        out.writeString(creatorAvatar);
        out.writeString(creatorOrganization);
        out.writeString(noteBookCid);
        out.writeString(noteBookName);
        out.writeString(noteBookOpenState);
        out.writeLong(createTime);
        out.writeString(cid);
        out.writeString(title);
        out.writeString(contentTxt);
        out.writeStringList(images);
        out.writeString(shareUrl);
        out.writeInt(isRtf);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. It is protected, so outside
     * code rebuilds instances through CREATOR.
     */
    protected AttNote(Parcel in) {
        creatorId = in.readString();
        creatorName = in.readString();
        creatorAvatar = in.readString();
        creatorOrganization = in.readString();
        noteBookCid = in.readString();
        noteBookName = in.readString();
        noteBookOpenState = in.readString();
        createTime = in.readLong();
        cid = in.readString();
        title = in.readString();
        contentTxt = in.readString();
        // Creates a new ArrayList, or returns null when a null list was written.
        images = in.createStringArrayList();
        shareUrl = in.readString();
        isRtf = in.readInt();
    }

    /**
     * Platform factory for this type. newArray only allocates an array of nulls, for reading typed
     * arrays.
     */
    public static final Parcelable.Creator<AttNote> CREATOR = new Parcelable.Creator<AttNote>() {
        @Override
        public AttNote createFromParcel(Parcel source) {
            return new AttNote(source);
        }

        @Override
        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };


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

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getCreatorOrganization() {
        return creatorOrganization;
    }

    public void setCreatorOrganization(String creatorOrganization) {
        this.creatorOrganization = creatorOrganization;
    }

    public String getNoteBookCid() {
        return noteBookCid;
    }

    public void setNoteBookCid(String noteBookCid) {
        this.noteBookCid = noteBookCid;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    public void setNoteBookName(String noteBookName) {
        this.noteBookName = noteBookName;
    }

    public String getNoteBookOpenState() {
        return noteBookOpenState;
    }

    public void setNoteBookOpenState(String noteBookOpenState) {
        this.noteBookOpenState = noteBookOpenState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
