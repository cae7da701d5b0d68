/*
 * Stand-in for the hyphenate IM SDK (not served): groups come from the server stand-in's IM routes (ImService), and so
 * do the owner's changes of managers (admins) and owner; other group calls fail as offline.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {
    /** The SDK's code for a group the service does not have (or not for this user). */
    static final int ERROR_GROUP_INVALID_ID = 600;

    private final Map<String, EMGroup> groups = new ConcurrentHashMap<>();

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public void loadAllGroups() {
    }
    /** The group as the IM service holds it (members only); kept as the local copy. */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        org.json.JSONObject answer;
        try {
            answer = ImService.call("group?id=" + java.net.URLEncoder.encode(groupId, "UTF-8"),
                    EMClient.getInstance().token(), null);
        } catch (java.io.IOException e) {
            throw offline();
        }
        org.json.JSONObject json = answer.optJSONObject("msg");
        if (!ImService.ok(answer) || json == null) {
            throw new HyphenateException(ERROR_GROUP_INVALID_ID, answer.optString("errorMsg"));
        }
        return keep(json);
    }

    /** A group as the IM service sends it, kept as the local copy. */
    private EMGroup keep(org.json.JSONObject json) {
        String groupId = json.optString("groupid");
        EMGroup group = new EMGroup(groupId);
        group.setGroupName(json.optString("groupname"));
        group.setOwner(json.optString("owner"));
        group.setDescription(json.optString("desc", null));
        org.json.JSONArray admins = json.optJSONArray("admins");
        for (int i = 0; admins != null && i < admins.length(); i++) {
            group.addAdmin(admins.optString(i));
        }
        org.json.JSONArray members = json.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (!members.optString(i).equals(group.getOwner())) {
                group.addMember(members.optString(i));
            }
        }
        groups.put(groupId, group);
        return group;
    }

    /** The groups the user is in, as the IM service holds them; kept as the local copies. */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        org.json.JSONObject answer;
        try {
            answer = ImService.call("groups", EMClient.getInstance().token(), null);
        } catch (java.io.IOException e) {
            throw offline();
        }
        org.json.JSONArray list = answer.optJSONArray("msg");
        if (!ImService.ok(answer) || list == null) {
            throw new HyphenateException(EMChatManager.ERROR_LOGIN, answer.optString("errorMsg"));
        }
        List<EMGroup> joined = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            joined.add(keep(list.optJSONObject(i)));
        }
        return joined;
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        throw offline();
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        throw offline();
    }

    /** The owner hands the group to another member; the group as the service then holds it. */
    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        return change("owner", groupId, newOwner, 1);
    }

    /** The owner makes a member a manager (admin); the group as the service then holds it. */
    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
        return change("admin", groupId, admin, 1);
    }

    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
        return change("admin", groupId, admin, 0);
    }

    private EMGroup change(String route, String groupId, String user, int flag) throws HyphenateException {
        org.json.JSONObject answer;
        try {
            answer = ImService.call(route + "?id=" + java.net.URLEncoder.encode(groupId, "UTF-8") + "&user="
                    + java.net.URLEncoder.encode(user, "UTF-8") + "&flag=" + flag, EMClient.getInstance().token(), null);
        } catch (java.io.IOException e) {
            throw offline();
        }
        org.json.JSONObject json = answer.optJSONObject("msg");
        if (!ImService.ok(answer) || json == null) {
            throw new HyphenateException(ERROR_GROUP_INVALID_ID, answer.optString("errorMsg"));
        }
        return keep(json);
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        throw offline();
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    private static HyphenateException offline() {
        return new HyphenateException(EMChatManager.ERROR_OFFLINE, "IM service is not reachable");
    }
}
