/*
 * Parcels a chat-course card's discussion group as two strings, groupId first. The protected
 * constructor, reached through CREATOR, reads them back in the order writeToParcel writes them.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The discussion group of a chat-course card ("group" in AttChatCourse): the group's id and its board (bbs) id.
 */
public class GroupDiscussParm implements Parcelable {
    private String groupId;
    private String groupbbsid;

    public GroupDiscussParm() {
    }

    /**
     * Both fields are strings, so swapping these two reads would not fail but would exchange the
     * group id and the board id; keep this order equal to writeToParcel.
     */
    protected GroupDiscussParm(Parcel in) {
        groupId = in.readString();
        groupbbsid = in.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupbbsid() {
        return groupbbsid;
    }

    public void setGroupbbsid(String groupbbsid) {
        this.groupbbsid = groupbbsid;
    }

    @Override
    public int describeContents() {
        // 0, because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupbbsid);
    }

    public static final Creator<GroupDiscussParm> CREATOR = new Creator<GroupDiscussParm>() {
        @Override
        public GroupDiscussParm createFromParcel(Parcel source) {
            return new GroupDiscussParm(source);
        }

        @Override
        public GroupDiscussParm[] newArray(int size) {
            return new GroupDiscussParm[size];
        }
    };
}
