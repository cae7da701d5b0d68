package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.bean.ConversationWrapper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the conversations the IM SDK holds, each wrapped for the conversation list.
 */
public final class ConversationLoader {

    private ConversationLoader() {
    }

    /** Every conversation of the IM session, in no particular order; empty when there is none. */
    public static List<ConversationWrapper> loadAll() {
        List<ConversationWrapper> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            list.add(new ConversationWrapper(conversation));
        }
        return list;
    }
}
