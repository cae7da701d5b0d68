/*
 * A plain holder for one row of a group's member list, filled through setters and read through
 * getters; it has no parcelling or other logic.
 */
package com.elnoren.mobile.group;

/**
 * One member of a group as the member list shows it; memberType marks the list's own summary items.
 */
public class GroupMember {
    private String uid;
    private String puid;
    private String name;
    private String nick;
    private String pic;
    /**
     * Kept as the int the server sends; no method here reads it as a flag.
     */
    private int manager;
    private int memberType;
    /**
     * Kept as a String, as received, so no number parsing happens here and no count is checked.
     */
    private String topicCount;

    public GroupMember() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }
}
