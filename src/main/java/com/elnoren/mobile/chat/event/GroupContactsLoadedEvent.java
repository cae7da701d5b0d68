package com.elnoren.mobile.chat.event;

/**
 * The members of the group conversations were loaded.
 */
public class GroupContactsLoadedEvent extends PersonLoadedEvent {
}
