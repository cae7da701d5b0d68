package com.elnoren.mobile.chat.manager;

/**
 * Which chat is open on screen now: its id while a chat screen is in front, null otherwise.
 */
public class ChatSessionManager {
    private static final ChatSessionManager instance = new ChatSessionManager();

    private volatile String currentChat;

    private ChatSessionManager() {
    }

    public static ChatSessionManager getInstance() {
        return instance;
    }

    public String getCurrentChat() {
        return currentChat;
    }

    public void setCurrentChat(String chatId) {
        this.currentChat = chatId;
    }

    /** Forgets the chat, if it is still the current one. */
    public void clearCurrentChat(String chatId) {
        if (chatId != null && chatId.equals(currentChat)) {
            currentChat = null;
        }
    }
}
