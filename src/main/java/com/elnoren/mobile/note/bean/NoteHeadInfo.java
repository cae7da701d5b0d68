/*
 * Keeps the header of a note and parcels it in one fixed order. The header holds an id, title,
 * content, creator name, creation and update times, read count, update text and several int flags.
 * createTime, updateTime and readCount are stored as strings, so this class does no parsing or
 * formatting. The int flags pass through unchanged.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteHeadInfo implements Parcelable {

    private String puid;
    private String title;
    private String content;
    private String createName;
    private String createTime;
    /**
     * Stored and parcelled as a String rather than a number, so code that needs arithmetic on it
     * must parse it first.
     */
    private String readCount;
    /**
     * Neither this flag nor hasEdit, openedState or hasReader is range-checked here, so any int
     * value round-trips through the parcel.
     */
    private int hasDelete;
    private int hasEdit;
    private int openedState;
    private String updateTime;

    /**
     * Declared after the other fields and also written near the end of the parcel, after
     * updateTime.
     */
    private String updateText;

    private int hasReader;

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public int getHasEdit() {
        return hasEdit;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public NoteHeadInfo() {
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHasReader() {
        return hasReader;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.createName);
        dest.writeString(this.createTime);
        dest.writeString(this.readCount);
        dest.writeInt(this.hasDelete);
        dest.writeInt(this.hasEdit);
        dest.writeInt(this.openedState);
        dest.writeString(this.updateTime);
        dest.writeString(this.updateText);
        dest.writeInt(this.hasReader);
    }

    /**
     * Mirrors writeToParcel. A string written as null comes back as null.
     */
    protected NoteHeadInfo(Parcel in) {
        this.puid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createName = in.readString();
        this.createTime = in.readString();
        this.readCount = in.readString();
        this.hasDelete = in.readInt();
        this.hasEdit = in.readInt();
        this.openedState = in.readInt();
        this.updateTime = in.readString();
        this.updateText = in.readString();
        this.hasReader = in.readInt();
    }

    /**
     * Android looks up this static field by name. createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<NoteHeadInfo> CREATOR = new Creator<NoteHeadInfo>() {
        @Override
        public NoteHeadInfo createFromParcel(Parcel source) {
            return new NoteHeadInfo(source);
        }

        @Override
        public NoteHeadInfo[] newArray(int size) {
            return new NoteHeadInfo[size];
        }
    };
}
