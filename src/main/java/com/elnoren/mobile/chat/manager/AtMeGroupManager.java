/*
 * Keeps, per group id, an ordered list of member ids in a static list that is read once from a
 * JSON preference string and written back in full after each change. The single instance is built
 * from the application context, and loadGroups fills the list only while it is still null.
 * getMembers hands out the live lists; addMember, removeGroup and removeMember change them and
 * then call saveGroups. Only addMember and removeGroup lock on the instance.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists which members mentioned the current user in each chat group, as JSON in
 * preferences.
 */
@NBSInstrumented
public class AtMeGroupManager extends ContextHolder {
    private final static String PREF_KEY = "AtMeChatGroups";
    private static AtMeGroupManager instance;

    /**
     * Static, so it outlives any one instance; it is null until the first constructor call and
     * never reassigned after that.
     */
    private static List<ChatGroupEntry> groups;

    private AtMeGroupManager(Context context) {
        super(context);
        loadGroups();
    }

    /**
     * Stores the application context rather than the caller's, so the singleton does not keep an
     * Activity alive; later calls ignore their context argument.
     */
    public static AtMeGroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new AtMeGroupManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A missing or empty preference gives an empty list, and so does the JSON text null, because
     * fromJson then returns null.
     */
    private void loadGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
            String value = PreferenceUtils.getString(context, PREF_KEY, "");
            if (!TextUtils.isEmpty(value)) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ChatGroupEntry objects rather than maps.
                Type type = new TypeToken<ArrayList<ChatGroupEntry>>() {
                }.getType();
                Gson g = GsonProvider.getGson();
                List<ChatGroupEntry> xGroups = g.fromJson(value, type);
                if (xGroups != null) {
                    groups.addAll(xGroups);
                }
            }
        }
    }

    /**
     * Returns the earliest member still stored: after addMember(g, "a") and addMember(g, "b") it
     * returns "a". It returns null for an unknown group or an empty list.
     */
    public String getFirstMember(String gid) {
        List<String> members = getMembers(gid);
        if (members != null && !members.isEmpty()) {
            return members.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change the state that the
     * next saveGroups writes. It returns null only for an empty id or an unknown group; a known
     * group never yields null.
     */
    public List<String> getMembers(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        for (ChatGroupEntry group : groups) {
            if (group == null) {
                continue;
            }
            if (gid.equals(group.getGroupId())) {
                return group.getMembers();
            }
        }
        return null;
    }

    /**
     * Appends to the matching entry or creates a new one; duplicates are not checked, so adding
     * the same uid twice stores it twice.
     */
    public void addMember(String gid, String uid) {
        synchronized (this) {
            if (TextUtils.isEmpty(gid)) {
                return;
            }

            for (ChatGroupEntry group : groups) {
                if (group == null) {
                    continue;
                }
                if (gid.equals(group.getGroupId())) {
                    group.addMember(uid);
                    saveGroups();
                    return;
                }
            }
            ChatGroupEntry group = new ChatGroupEntry();
            group.setGroupId(gid);
            group.addMember(uid);
            groups.add(group);
            saveGroups();
        }
    }

    /**
     * Removing inside the for-each does not disturb the loop because the method returns before the
     * iterator advances again.
     */
    public void removeGroup(String gid) {
        synchronized (this) {
            if (TextUtils.isEmpty(gid)) {
                return;
            }

            for (ChatGroupEntry group : groups) {
                if (group == null) {
                    continue;
                }
                if (gid.equals(group.getGroupId())) {
                    groups.remove(group);
                    saveGroups();
                    return;
                }
            }
        }
    }

    /**
     * Deletes only the first occurrence of uid; remove(i) takes the index, so it removes by
     * position. It returns true only after a removal has been saved.
     */
    public boolean removeMember(String gid, String uid) {
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(uid)) {
            return false;
        }

        List<String> members = getMembers(gid);
        if (members != null && !members.isEmpty()) {
            int len = members.size();
            for (int i = 0; i < len; i++) {
                String member = members.get(i);
                if (uid.equals(member)) {
                    members.remove(i);
                    saveGroups();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the whole group list under its preference key.
     */
    public void saveGroups() {
        Gson g = GsonProvider.getGson();
        String value = g.toJson(groups);
        PreferenceUtils.putString(context, PREF_KEY, value);
    }


    private class ChatGroupEntry {
        private String groupId;
        /**
         * getMembers moves this id into an empty members list and then clears it, so it seeds the
         * list at most once per entry.
         */
        private String fallbackMember;
        private List<String> members;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void addMember(String uid) {
            if (members == null) {
                members = new ArrayList<>();
            }
            members.add(uid);
        }

        /**
         * Never returns null: it creates the list when absent and seeds an empty list with
         * fallbackMember; that change stays in memory until saveGroups runs.
         */
        public List<String> getMembers() {
            if (members == null) {
                members = new ArrayList<>();
            }
            if (members.isEmpty() && !TextUtils.isEmpty(fallbackMember)) {
                members.add(fallbackMember);
                fallbackMember = null;
            }
            return members;
        }

        public void setMembers(List<String> members) {
            this.members = members;
        }
    }
}
