package com.elnoren.mobile.chat.event;

/**
 * The conversation list was fetched again and is rebuilt.
 */
public class ConversationListChangedEvent {
}
