package com.elnoren.mobile.chat.event;

/**
 * The conversations of the messages tab changed (read state, folders).
 */
public class ConversationUpdateEvent {
}
