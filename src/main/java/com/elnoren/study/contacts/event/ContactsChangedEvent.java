package com.elnoren.study.contacts.event;

/**
 * Posted when the contacts changed; the friend list reloads. Marker event with no payload; only its type matters.
 */
public class ContactsChangedEvent {
    public ContactsChangedEvent() {
    }
}
