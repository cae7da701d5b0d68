package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's group chats as the pickers and the conversation search list them: read from the IM SDK's local
 * groups by loadGroups (or reload), and handed out as a new list of wrappers each time.
 */
public class GroupListManager {
    private static final GroupListManager instance = new GroupListManager();

    private final List<GroupWrapper> groups = new ArrayList<>();
    private boolean loaded;

    private GroupListManager() {
    }

    public static GroupListManager getInstance() {
        return instance;
    }

    /** Reads the groups again from the IM SDK's local copy. */
    public synchronized void loadGroups() {
        groups.clear();
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            groups.add(new GroupWrapper(group));
        }
        loaded = true;
    }

    public void reload() {
        loadGroups();
    }

    /** The groups, read first when they were never read. */
    public synchronized List<GroupWrapper> getGroups() {
        if (!loaded) {
            loadGroups();
        }
        return new ArrayList<>(groups);
    }
}
