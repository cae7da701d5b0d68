package com.elnoren.mobile.chat.event;

/**
 * The list of group chats changed.
 */
public class GroupListChangedEvent {
}
