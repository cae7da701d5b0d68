/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    public enum EMSearchDirection { UP, DOWN }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private String extField = "";

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public synchronized void insertMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /** Up to pageSize messages older than startMsgId (the oldest when it is null), oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        // Reads only the in-memory list in this stub; the hyphenate SDK loads these messages from
        // its local database.
        int end = startMsgId == null ? messages.size() : 0;
        for (int i = 0; startMsgId != null && i < messages.size(); i++) {
            if (startMsgId.equals(messages.get(i).getMsgId())) {
                end = i;
                break;
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                if (markAsRead) {
                    message.setUnread(false);
                }
                return message;
            }
        }
        return null;
    }

    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
                return;
            }
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        // Kept in memory only in this stub; the hyphenate SDK stores the field with the
        // conversation in its local database.
        this.extField = extField;
    }

    /** Text messages holding the keyword, older (UP) or newer (DOWN) than the time, newest first, at most maxCount. */
    public synchronized List<EMMessage> searchMsgFromDB(String keyword, long timeStamp, int maxCount, String from,
                                                        EMSearchDirection direction) {
        // Searches the in-memory list in this stub rather than the SDK's local database.
        List<EMMessage> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && found.size() < maxCount; i--) {
            EMMessage message = messages.get(i);
            boolean inRange = timeStamp <= 0 || (direction == EMSearchDirection.UP
                    ? message.getMsgTime() < timeStamp : message.getMsgTime() > timeStamp);
            boolean fromMatches = from == null || from.equals(message.getFrom());
            if (inRange && fromMatches && message.getBody() instanceof EMTextMessageBody
                    && ((EMTextMessageBody) message.getBody()).getMessage().contains(keyword)) {
                found.add(message);
            }
        }
        return found;
    }
}
