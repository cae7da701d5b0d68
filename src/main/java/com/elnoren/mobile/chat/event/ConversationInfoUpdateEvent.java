package com.elnoren.mobile.chat.event;

/**
 * A conversation's title or picture was updated.
 */
public class ConversationInfoUpdateEvent {
}
