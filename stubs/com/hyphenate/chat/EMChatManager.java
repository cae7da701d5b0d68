/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public Map<String, EMConversation> getAllConversations() {
        return Collections.unmodifiableMap(conversations);
    }

    public void loadAllConversations() {
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Keeps the message in its conversation; with no IM service it cannot be delivered, so it fails. */
    public void sendMessage(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        getConversation(message.getTo(), type, true).insertMessage(message);
        message.setStatus(EMMessage.Status.FAIL);
        if (message.statusCallback != null) {
            message.statusCallback.onError(ERROR_OFFLINE, "IM service is not reachable");
        }
    }

    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = conversations.get(String.valueOf(message.conversationId()));
        if (conversation == null) {
            return false;
        }
        conversation.insertMessage(message);
        return true;
    }

    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        throw new HyphenateException(ERROR_OFFLINE, "IM service is not reachable");
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    /** Attachments live on the IM service: the download fails. */
    public void downloadAttachment(EMMessage message) {
        if (message.statusCallback != null) {
            message.statusCallback.onError(ERROR_OFFLINE, "IM service is not reachable");
        }
    }

    static final int ERROR_OFFLINE = 2;
}
