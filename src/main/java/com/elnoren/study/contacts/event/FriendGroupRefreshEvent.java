package com.elnoren.study.contacts.event;

/**
 * Posted when the friend groups changed; screens showing them refresh their group list. Marker event with no payload; only its type matters.
 */
public class FriendGroupRefreshEvent {
    public FriendGroupRefreshEvent() {
    }
}
