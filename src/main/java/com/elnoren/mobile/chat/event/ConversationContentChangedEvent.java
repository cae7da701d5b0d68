package com.elnoren.mobile.chat.event;

/**
 * The content lines of the conversation list were filled in.
 */
public class ConversationContentChangedEvent {
}
