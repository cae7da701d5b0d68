package com.elnoren.mobile.chat.event;

/**
 * The contacts of the conversations were loaded.
 */
public class ContactsLoadedEvent extends PersonLoadedEvent {
}
