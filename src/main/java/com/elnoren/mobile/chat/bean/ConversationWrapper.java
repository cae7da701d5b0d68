/*
 * Wraps an SDK conversation and caches each value on first read, so repeated list rendering does
 * not query the conversation again. Only the extension field is written back, and it updates both
 * the cache and the conversation.
 */
package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class ConversationWrapper {
    private String conversationId;
    private EMConversation conversation;
    private EMMessage lastMessage;

    /**
     * -1 marks "not loaded yet"; any real count, including 0, is cached once read.
     */
    private int unreadCount = -1;
    /**
     * A boxed Boolean so that null can mean "not loaded yet", separate from a cached false.
     */
    private Boolean groupFlag;
    private String extField;

    public ConversationWrapper(EMConversation conversation) {
        this.conversation = conversation;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public EMMessage getLastMessage() {
        // If the conversation has no last message, the cache stays null and the conversation is
        // asked again on every call.
        if (lastMessage == null) {
            lastMessage = conversation.getLastMessage();
        }
        return lastMessage;
    }

    public int getUnreadCount() {
        if (unreadCount == -1) {
            unreadCount = conversation.getUnreadMsgCount();
        }
        return unreadCount;
    }

    public String getConversationId() {
        if (conversationId == null) {
            conversationId = conversation.conversationId();
        }
        return conversationId;
    }

    public boolean isGroup() {
        if (groupFlag == null) {
            groupFlag = conversation.isGroup();
        }
        return groupFlag;
    }

    public void setExtField(final String extField) {
        this.extField = extField;
        // Updating the cache first keeps getExtField consistent with what was just written to the
        // conversation.
        conversation.setExtField(extField);
    }

    public String getExtField() {
        if (extField == null) {
            extField = conversation.getExtField();
        }
        return extField;
    }

}
