package com.elnoren.study.contacts.event;

/**
 * Posted when the follow/friend list changed; list screens reload it. Marker event with no payload; only its type matters.
 */
public class ContactListChangedEvent {
    public ContactListChangedEvent() {
    }
}
