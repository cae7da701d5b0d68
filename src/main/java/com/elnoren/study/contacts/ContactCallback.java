/*
 * Listener for a change to the whole contact set or to one contact.
 */
package com.elnoren.study.contacts;

public interface ContactCallback {
    public void onChanged();

    public void onContactChanged(ContactPersonInfo contact);
}
