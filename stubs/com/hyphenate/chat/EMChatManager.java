/* Stand-in for the hyphenate IM SDK (not served): conversations live in memory; messages travel through the server stand-in (ImService). */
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

    /**
     * Empty in this stub, unlike the hyphenate SDK, which loads the stored conversations from its
     * local database into memory; here conversations exist only while the process runs.
     */
    public void loadAllConversations() {
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        // deleteMessages is ignored in this stub, which drops only the in-memory conversation,
        // whereas the hyphenate SDK also removes the conversation's stored messages when it is
        // true.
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

    /**
     * Keeps the message in its conversation and hands it to the IM service in the background: it succeeds when the
     * service took it for its receivers, and fails when the service refuses it or cannot be reached.
     */
    public void sendMessage(final EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        getConversation(message.getTo(), type, true).insertMessage(message);
        message.setStatus(EMMessage.Status.INPROGRESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    org.json.JSONObject answer = EMClient.getInstance().isLoggedInBefore()
                            ? ImService.call("send", EMClient.getInstance().token(), ImService.toJson(message)) : null;
                    if (answer != null && ImService.ok(answer)) {
                        message.setStatus(EMMessage.Status.SUCCESS);
                        if (message.statusCallback != null) {
                            message.statusCallback.onSuccess();
                        }
                        return;
                    }
                    error = answer == null ? "not logged in to the IM service" : answer.optString("errorMsg");
                } catch (java.io.IOException | org.json.JSONException e) {
                    error = String.valueOf(e);
                }
                message.setStatus(EMMessage.Status.FAIL);
                if (message.statusCallback != null) {
                    message.statusCallback.onError(ERROR_OFFLINE, error);
                }
            }
        }, "im-send").start();
    }

    /** Fetches the messages the IM service holds for the logged-in user into their conversations, and tells the listeners. */
    void receive() {
        org.json.JSONObject answer;
        try {
            answer = ImService.call("receive", EMClient.getInstance().token(), null);
        } catch (java.io.IOException e) {
            return;
        }
        EMClient.getInstance().callManager().onSignals(answer.optJSONArray("calls"));
        List<EMMessage> received = ImService.fromJson(answer.optJSONArray("msgs"));
        if (received.isEmpty()) {
            return;
        }
        List<EMMessage> texts = new java.util.ArrayList<>();
        List<EMMessage> commands = new java.util.ArrayList<>();
        for (EMMessage message : received) {
            if (message.getType() == EMMessage.Type.CMD) {
                commands.add(message);
                continue;
            }
            EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                    ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
            getConversation(message.conversationId(), type, true).insertMessage(message);
            texts.add(message);
        }
        for (EMMessageListener listener : listeners) {
            if (!texts.isEmpty()) {
                listener.onMessageReceived(texts);
            }
            if (!commands.isEmpty()) {
                listener.onCmdMessageReceived(commands);
            }
        }
    }

    /** A different user's login: the conversations kept are the previous user's, so they go. */
    void clearForNewUser(String user) {
        if (!user.equals(lastUser)) {
            conversations.clear();
            lastUser = user;
        }
    }

    private String lastUser;

    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = conversations.get(String.valueOf(message.conversationId()));
        if (conversation == null) {
            return false;
        }
        conversation.insertMessage(message);
        return true;
    }

    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        // Always throws in this stub, unlike the hyphenate SDK, which sends a read acknowledgement
        // for the message to the server.
        throw new HyphenateException(ERROR_OFFLINE, "IM service is not reachable");
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    /** Attachments live on the IM service: the download fails. */
    public void downloadAttachment(EMMessage message) {
        // No file is fetched in this stub and the callback, if set, always hears an error, whereas
        // the hyphenate SDK downloads the attachment.
        if (message.statusCallback != null) {
            message.statusCallback.onError(ERROR_OFFLINE, "IM service is not reachable");
        }
    }

    static final int ERROR_OFFLINE = 2;
    static final int ERROR_LOGIN = 202;
}
