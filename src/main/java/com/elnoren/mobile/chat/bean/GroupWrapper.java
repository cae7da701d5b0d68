/*
 * Wraps an SDK group and caches its fields after the first read. The settings object is built
 * lazily from the group's description through GroupExtInfo. Cached values are kept for the
 * wrapper's lifetime, except the name and member list, which are read again while they are empty.
 */
package com.elnoren.mobile.chat.bean;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupWrapper {
    private String groupId;
    private String groupName;
    private String description;
    private String owner;
    private List<String> members;
    private GroupExtInfo groupExt;

    /**
     * -1 means "not loaded". A real count of 0 is cached, because the check is memberCount < 0.
     */
    private int memberCount = -1;
    private EMGroup group;

    public GroupWrapper(EMGroup group) {
        this.group = group;
    }

    public EMGroup getGroup() {
        return group;
    }

    public String getGroupId() {
        if (groupId == null) {
            groupId = group.getGroupId();
        }
        return groupId;
    }

    public String getGroupName() {
        // An empty or null cached name triggers a fresh read, so an unnamed group is queried on
        // every call.
        if (TextUtils.isEmpty(groupName)) {
            groupName = group.getGroupName();
        }
        return groupName;
    }

    public List<String> getMembers() {
        if (members == null || members.isEmpty()) {
            members = group.getMembers();
        }
        // A copy is returned so that callers cannot change the cached list.
        return new ArrayList<>(members);
    }

    public String getDescription() {
        if (description == null) {
            description = group.getDescription();
        }
        return description;
    }

    public String getOwner() {
        if (owner == null) {
            owner = group.getOwner();
        }
        return owner;
    }

    public int getMaxUserCount() {
        // Not cached, so each call asks the group directly.
        return group.getMaxUserCount();
    }

    public int getMemberCount() {
        if (memberCount < 0) {
            memberCount = group.getMemberCount();
        }
        return memberCount;
    }

    public GroupExtInfo getGroupExt() {
        if (this.groupExt == null) {
            groupExt = new GroupExtInfo();
            groupExt.loadFromGroup(group);
        }
        return groupExt;
    }

}
