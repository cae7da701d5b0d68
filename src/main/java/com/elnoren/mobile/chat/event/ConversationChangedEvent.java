package com.elnoren.mobile.chat.event;

/**
 * A conversation changed; the pickers redraw it.
 */
public class ConversationChangedEvent {
}
