/*
 * Keeps ConversationInfo objects by id in a process-wide singleton so they can be reused; each
 * lookup returns the cached object with its per-view display fields reset.
 */
package com.elnoren.mobile.chat.manager;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.HashMap;
import java.util.Map;

public class ConversationCache {

    private static ConversationCache instance;

    private ConversationCache(){}

    public static ConversationCache getInstance() {
        // Created lazily on the first call.
        if(instance == null) {
            instance = new ConversationCache();
        }
        return instance;
    }

    private Map<String, ConversationInfo> conversations = new HashMap<>();

    public void cacheConversation(ConversationInfo info) {
        // Entries with an empty id are not cached; a repeated id replaces the earlier object.
        if(TextUtils.isEmpty(info.getId())) {
            return;
        }

        conversations.put(info.getId(), info);
    }

    public ConversationInfo getConversation(String id) {
        if(TextUtils.isEmpty(id)) {
            return null;
        }

        ConversationInfo info = conversations.get(id);
        if(info != null) {
            // 重置会话状态字段
            info.setAtMe(false);
            info.setNoDisturbing(false);
            info.setMyGroup(false);
            info.setTag(null);
            info.setTagObj(null);
            info.setTagObj2(null);
            info.setUnReadCount(0);
            info.setShowNum(1);
        }
        return info;
    }
}
