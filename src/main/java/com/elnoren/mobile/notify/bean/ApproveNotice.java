/*
 * Carries one notice record as a Parcelable: text fields, creator data, read counts, time values,
 * several int codes and a list of NoticePersonnelInfo receivers. Values come in through the
 * setters or through the Parcel constructor, which CREATOR calls. writeToParcel and that
 * constructor together define one format. The receivers list is nested by handing each element to
 * NoticePersonnelInfo's own write and read code. No field is checked or derived here: each getter
 * returns what was last set or read.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ApproveNotice implements Parcelable {

    private String code_content;
    private String code_title;
    private long completeTime;
    private String content;
    private int count_all;
    private int count_read;
    private int createrId;
    private String createrName;
    private int createrPuid;
    private int id;
    private long insertTime;
    private int msg_show;
    private int proposer;
    private int source;
    private int sourceType;
    private int status;
    private String title;
    private ArrayList<NoticePersonnelInfo> receiver;

    public String getCode_content() {
        return code_content;
    }

    public void setCode_content(String code_content) {
        this.code_content = code_content;
    }

    public String getCode_title() {
        return code_title;
    }

    public void setCode_title(String code_title) {
        this.code_title = code_title;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(int msg_show) {
        this.msg_show = msg_show;
    }

    public int getProposer() {
        return proposer;
    }

    public void setProposer(int proposer) {
        this.proposer = proposer;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list object itself, not a copy, so a caller's changes show up in this
     * notice and in any parcel written from it later.
     */
    public ArrayList<NoticePersonnelInfo> getReceiver() {
        return receiver;
    }

    /**
     * Stores the caller's list by reference; null is allowed and stays null after a round trip
     * through a Parcel.
     */
    public void setReceiver(ArrayList<NoticePersonnelInfo> receiver) {
        this.receiver = receiver;
    }

    public static final Creator<ApproveNotice> CREATOR = new Creator<ApproveNotice>() {
        @Override
        public ApproveNotice createFromParcel(Parcel source) {
            return new ApproveNotice(source);
        }

        @Override
        public ApproveNotice[] newArray(int size) {
            return new ApproveNotice[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which fits the contents here: strings,
        // numbers and a list of NoticePersonnelInfo.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format: eighteen values, with receiver placed after proposer
        // rather than at the end. The Parcel constructor mirrors it one to one; a mismatch would
        // shift every later read into the wrong field or type.
        dest.writeString(this.code_content);
        dest.writeString(this.code_title);
        dest.writeLong(this.completeTime);
        dest.writeString(this.content);
        dest.writeInt(this.count_all);
        dest.writeInt(this.count_read);
        dest.writeInt(this.createrId);
        dest.writeString(this.createrName);
        dest.writeInt(this.createrPuid);
        dest.writeInt(this.id);
        dest.writeLong(this.insertTime);
        dest.writeInt(this.msg_show);
        dest.writeInt(this.proposer);
        // writeTypedList writes the list size and then each element through
        // NoticePersonnelInfo.writeToParcel, without class names; a null list is written as a size
        // of -1.
        dest.writeTypedList(this.receiver);
        dest.writeInt(this.source);
        dest.writeInt(this.sourceType);
        dest.writeInt(this.status);
        dest.writeString(this.title);
    }

    /**
     * No other constructor is declared, so outside this package and its subclasses new instances
     * come only from CREATOR.
     */
    protected ApproveNotice(Parcel in) {
        this.code_content = in.readString();
        this.code_title = in.readString();
        this.completeTime = in.readLong();
        this.content = in.readString();
        this.count_all = in.readInt();
        this.count_read = in.readInt();
        this.createrId = in.readInt();
        this.createrName = in.readString();
        this.createrPuid = in.readInt();
        this.id = in.readInt();
        this.insertTime = in.readLong();
        this.msg_show = in.readInt();
        this.proposer = in.readInt();
        // createTypedArrayList rebuilds each element with NoticePersonnelInfo.CREATOR and returns
        // null when the stored size is -1. An empty list therefore comes back empty, and a null
        // list comes back null.
        this.receiver = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.source = in.readInt();
        this.sourceType = in.readInt();
        this.status = in.readInt();
        this.title = in.readString();
    }
}
