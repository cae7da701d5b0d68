package com.elnoren.study.contacts.event;

/**
 * Posted when a friend's information (e.g. a shield flag) changed; lists redraw. Marker event with no payload; only its type matters.
 */
public class FriendInfoChangedEvent {
    public FriendInfoChangedEvent() {
    }
}
