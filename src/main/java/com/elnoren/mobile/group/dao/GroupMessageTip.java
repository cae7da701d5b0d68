/*
 * Holds the values of one message-tip row, one field per column of GroupMessageTipTable, each with
 * a getter and a setter and no other logic.
 */
package com.elnoren.mobile.group.dao;

/**
 * One row of tb_group_message_tip: a user's last seen update time of a group and whether its
 * message tip is suppressed (suppressTip 1).
 */
public class GroupMessageTip {
    /**
     * userId and groupId together form the table's primary key, so there is one such row per user
     * and group.
     */
    private String userId;
    private String groupId;
    private String groupBBSId;
    private long lastUpdateTime;
    /**
     * Kept as an int to match the integer column rather than a boolean.
     */
    private int suppressTip;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getSuppressTip() {
        return suppressTip;
    }

    public void setSuppressTip(int suppressTip) {
        this.suppressTip = suppressTip;
    }
}
