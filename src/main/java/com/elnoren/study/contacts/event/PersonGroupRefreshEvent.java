package com.elnoren.study.contacts.event;

/**
 * Posted when the person groups should be refreshed. Marker event with no payload; only its type matters.
 */
public class PersonGroupRefreshEvent {
    public PersonGroupRefreshEvent() {
    }
}
