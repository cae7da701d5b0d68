/*
 * Holds one ContactPersonInfo passed to the constructor and exposes it read-only through
 * getPerson.
 */
package com.elnoren.study.contacts.event;

import com.elnoren.study.contacts.ContactPersonInfo;

public class PersonSelectEvent {
    private ContactPersonInfo person;

    public PersonSelectEvent(ContactPersonInfo person) {
        this.person = person;
    }

    public ContactPersonInfo getPerson() {
        return person;
    }
}
