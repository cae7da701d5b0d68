/*
 * Holds one conversation's placement and state as plain fields with getters and setters. It
 * declares no constructor, is not Parcelable and checks no value, so whatever is set passes
 * through unchanged.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A row of the ConversationItem table: which folder a conversation sits in, and its hidden/deleted state, for the
 * current account.
 */
public class ConversationItem {
    /**
     * Until set, the strings are null and the ints and longs are 0, so a conversation whose folder
     * was never assigned has a null folderId.
     */
    private String id;
    private int type;
    private long updateTime;
    private long insertTime;
    private String folderId;
    private int status;
    private int isDelConversation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsDelConversation() {
        return isDelConversation;
    }

    /**
     * Kept as an int, like status, so the setter accepts any value rather than only a yes or no.
     */
    public void setIsDelConversation(int isDelConversation) {
        this.isDelConversation = isDelConversation;
    }
}
