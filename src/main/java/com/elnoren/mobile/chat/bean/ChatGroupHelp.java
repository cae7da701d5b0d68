package com.elnoren.mobile.chat.bean;

/**
 * The members kept for a group chat (a row of the ChatGroupHelp table): the group's id, its members as one string
 * and their count, stored beside it.
 */
public class ChatGroupHelp {
    private String id;
    private String members;
    private int membersSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public int getMembersSize() {
        return membersSize;
    }

    public void setMembersSize(int membersSize) {
        this.membersSize = membersSize;
    }
}
