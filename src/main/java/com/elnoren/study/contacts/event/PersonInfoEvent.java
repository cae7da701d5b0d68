/*
 * Wraps one ContactPersonInfo given at construction; the field has no setter, so the reference
 * stays fixed.
 */
package com.elnoren.study.contacts.event;

import com.elnoren.study.contacts.ContactPersonInfo;

public class PersonInfoEvent {
    private ContactPersonInfo person;

    public PersonInfoEvent(ContactPersonInfo person) {
        this.person = person;
    }

    public ContactPersonInfo getPerson() {
        return person;
    }
}
