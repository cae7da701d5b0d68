/*
 * Carries one reply's data: ids, text, two name strings, a long time value and two counters, with
 * getters, setters and Parcelable support. The public Parcel constructor reads ten values in
 * exactly the order writeToParcel writes them, replyId first and replyCurNum last, and CREATOR
 * routes unparcelling through that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class LastReply implements Parcelable {

    private int replyId;
    private String content;
    private String name;
    private String nick;
    private long time;
    private int uid;
    private int createrPuid;
    private int puid;
    private int replyAllCount;
    private int replyCurNum;

    public LastReply() {
    }

    /**
     * Reads the ten values in writeToParcel order; time is the only long, so it must be read with
     * readLong at the fifth slot or the ints after it would be misread.
     */
    public LastReply(Parcel in) {
        this.replyId = in.readInt();
        this.content = in.readString();
        this.name = in.readString();
        this.nick = in.readString();
        this.time = in.readLong();
        this.uid = in.readInt();
        this.createrPuid = in.readInt();
        this.puid = in.readInt();
        this.replyAllCount = in.readInt();
        this.replyCurNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.replyId);
        // content, name and nick are written as strings in this order, and null values come back
        // as null.
        dest.writeString(this.content);
        dest.writeString(this.name);
        dest.writeString(this.nick);
        // time goes out as a long at the fifth slot; changing its type means changing readLong in
        // the constructor too.
        dest.writeLong(this.time);
        dest.writeInt(this.uid);
        dest.writeInt(this.createrPuid);
        dest.writeInt(this.puid);
        dest.writeInt(this.replyAllCount);
        dest.writeInt(this.replyCurNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getReplyAllCount() {
        return replyAllCount;
    }

    /**
     * No relation between replyAllCount and replyCurNum is enforced; each setter stores its value
     * alone.
     */
    public void setReplyAllCount(int replyAllCount) {
        this.replyAllCount = replyAllCount;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public static final Creator<LastReply> CREATOR = new Creator<LastReply>() {
        @Override
        public LastReply createFromParcel(Parcel source) {
            return new LastReply(source);
        }

        @Override
        public LastReply[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new LastReply[size];
        }
    };
}
