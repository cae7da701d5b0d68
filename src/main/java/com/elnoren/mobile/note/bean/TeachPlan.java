/*
 * Keeps a teaching plan's six fields and moves them through a Parcel. writeToParcel writes the
 * four strings, then the two long times. The Parcel constructor reads them back in exactly that
 * order when CREATOR rebuilds the object. The getters and setters are plain field access with no
 * checks.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course's teaching plan as the teach-plan url sends it inside TeachPlanData: title, HTML
 * content, its author and when it was written and last changed.
 */
public class TeachPlan implements Parcelable {
    private String title;
    private String content;
    private String createName;
    private String puid;
    /**
     * Both times stay 0 when a TeachPlan is made with the empty constructor and never set.
     */
    private long insertTime;
    private long updateTime;

    public TeachPlan() {
    }

    protected TeachPlan(Parcel in) {
        title = in.readString();
        content = in.readString();
        createName = in.readString();
        puid = in.readString();
        // The longs are read after the strings because they were written last; reading a long
        // where a string was written would misalign every later field.
        insertTime = in.readLong();
        updateTime = in.readLong();
    }

    /**
     * CREATOR may sit after the constructor it calls; only its being public, static and named
     * CREATOR matters to Parcelable.
     */
    public static final Creator<TeachPlan> CREATOR = new Creator<TeachPlan>() {
        @Override
        public TeachPlan createFromParcel(Parcel source) {
            return new TeachPlan(source);
        }

        @Override
        public TeachPlan[] newArray(int size) {
            return new TeachPlan[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says no file descriptors are among the written values, which holds since all six
        // fields are strings and longs.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createName);
        dest.writeString(puid);
        dest.writeLong(insertTime);
        dest.writeLong(updateTime);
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

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
