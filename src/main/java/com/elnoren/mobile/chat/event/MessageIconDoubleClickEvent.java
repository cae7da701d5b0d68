package com.elnoren.mobile.chat.event;

/**
 * The messages tab icon was double-clicked: the list scrolls to the next unread conversation.
 */
public class MessageIconDoubleClickEvent {
}
