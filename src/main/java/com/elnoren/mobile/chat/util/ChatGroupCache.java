package com.elnoren.mobile.chat.util;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.GroupExtInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.hyphenate.chat.EMGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extension flags of group chats (GroupExtInfo), read from the local copy of each group the first time they
 * are asked for and kept until the group is put or dropped again.
 */
public class ChatGroupCache {
    private static final ChatGroupCache instance = new ChatGroupCache();

    private final Map<String, GroupExtInfo> extInfos = new ConcurrentHashMap<>();

    private ChatGroupCache() {
    }

    public static ChatGroupCache getInstance() {
        return instance;
    }

    /** The group's extension, or null when the group is not known here. */
    public GroupExtInfo get(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        GroupExtInfo info = extInfos.get(groupId);
        if (info == null) {
            EMGroup group = ChatManager.getLocalGroup(groupId);
            if (group != null) {
                info = put(group);
            }
        }
        return info;
    }

    public GroupExtInfo getGroupExtInfo(String groupId) {
        return get(groupId);
    }

    /** Reads the group's extension again and keeps it. */
    public GroupExtInfo put(EMGroup group) {
        GroupExtInfo info = new GroupExtInfo();
        info.loadFromGroup(group);
        extInfos.put(group.getGroupId(), info);
        return info;
    }

    public void remove(String groupId) {
        if (groupId != null) {
            extInfos.remove(groupId);
        }
    }
}
