/* Stand-in for the hyphenate IM SDK (not served): a group chat as the IM service (ImService) hands it. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private String description;
    private String owner;
    private final List<String> members = new ArrayList<>();
    private final List<String> admins = new ArrayList<>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    void setDescription(String description) {
        this.description = description;
    }

    synchronized void addMember(String user) {
        members.add(user);
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public synchronized int getMemberCount() {
        return members.size() + (owner == null ? 0 : 1);
    }

    synchronized void removeMember(String user) {
        members.remove(user);
    }

    /** The group's managers (admins), whom its owner named. */
    public synchronized List<String> getAdminList() {
        return new ArrayList<>(admins);
    }

    synchronized void addAdmin(String user) {
        admins.add(user);
    }

    public int getMaxUserCount() {
        // Fixed at 200 in this stub, whereas the hyphenate SDK reports the maximum set for the
        // group.
        return 200;
    }
}
