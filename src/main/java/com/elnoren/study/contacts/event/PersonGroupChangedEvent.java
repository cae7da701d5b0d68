package com.elnoren.study.contacts.event;

/**
 * Posted when the person groups changed (created, renamed, sorted, deleted); group lists reload. Marker event with no payload; only its type matters.
 */
public class PersonGroupChangedEvent {
    public PersonGroupChangedEvent() {
    }
}
