package com.elnoren.mobile.group;

/**
 * One row of the per-user unread table (GroupUnreadMessageTable): a group, its name and the last update time seen.
 */
public class GroupUnreadMessage {
    private String groupId;
    private String groupName;
    private long lastUpdateTime;

    public GroupUnreadMessage() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
