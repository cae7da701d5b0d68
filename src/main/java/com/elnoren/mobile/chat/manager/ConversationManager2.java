package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.GroupWrapper;

/**
 * Group lookups for the read-receipt keeper: the wrapped local copy of a group, as ChatManager caches it.
 */
public class ConversationManager2 {
    private static final ConversationManager2 instance = new ConversationManager2();

    private ConversationManager2() {
    }

    public static ConversationManager2 getInstance() {
        return instance;
    }

    /** The group's wrapped local copy, or null when it is not known here. */
    public GroupWrapper getGroupInfo(String groupId) {
        return ChatManager.getCachedGroupInfo(groupId);
    }
}
