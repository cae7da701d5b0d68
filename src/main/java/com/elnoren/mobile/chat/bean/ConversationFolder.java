/*
 * Passes a conversation folder between components as a Parcel. writeToParcel writes its seven
 * fields in a fixed order: two strings, two longs, a string and two ints. The protected
 * constructor, reached through CREATOR, reads them back in that order, and the other members just
 * get and set the fields.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of the messages tab that holds conversations; pid and level place it in the folder tree
 * (columns of the ConversationFolder table).
 */
public class ConversationFolder implements Parcelable {
    private String id;
    private String name;
    /**
     * Both times are longs that read 0 when never set; this class neither fills nor compares them
     * itself.
     */
    private long createTime;
    private long updateTime;
    private String pid;
    /**
     * level and ignored are ints, so a folder built with the no-argument constructor has 0 for
     * both until they are set.
     */
    private int level;
    private int ignored;

    public ConversationFolder() {
    }

    /**
     * These reads must mirror writeToParcel. createTime and updateTime are both longs, and level
     * and ignored are both ints, so swapping either pair would go unnoticed and exchange their
     * values.
     */
    protected ConversationFolder(Parcel in) {
        id = in.readString();
        name = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        pid = in.readString();
        level = in.readInt();
        ignored = in.readInt();
    }

    public static final Creator<ConversationFolder> CREATOR = new Creator<ConversationFolder>() {
        @Override
        public ConversationFolder createFromParcel(Parcel in) {
            return new ConversationFolder(in);
        }

        @Override
        public ConversationFolder[] newArray(int size) {
            return new ConversationFolder[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIgnored() {
        return ignored;
    }

    public void setIgnored(int ignored) {
        this.ignored = ignored;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(pid);
        dest.writeInt(level);
        dest.writeInt(ignored);
    }
}
