package com.elnoren.mobile.chat.event;

/**
 * The cached class list of the course chats changed.
 */
public class ClazzListChangedEvent {
}
