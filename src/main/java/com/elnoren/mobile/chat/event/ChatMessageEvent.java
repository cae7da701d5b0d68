package com.elnoren.mobile.chat.event;

/**
 * A message with an attachment arrived in a chat: the chat's id and the attachment as JSON.
 */
public class ChatMessageEvent {
    private final String chatId;
    private final String attachmentJson;

    public ChatMessageEvent(String chatId, String attachmentJson) {
        this.chatId = chatId;
        this.attachmentJson = attachmentJson;
    }

    public String getChatId() {
        return chatId;
    }

    public String getAttachmentJson() {
        return attachmentJson;
    }
}
