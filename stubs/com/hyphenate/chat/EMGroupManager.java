/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new ConcurrentHashMap<>();

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public void loadAllGroups() {
    }
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        throw offline();
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        throw offline();
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        throw offline();
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        throw offline();
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        throw offline();
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        throw offline();
    }

    List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    private static HyphenateException offline() {
        return new HyphenateException(EMChatManager.ERROR_OFFLINE, "IM service is not reachable");
    }
}
