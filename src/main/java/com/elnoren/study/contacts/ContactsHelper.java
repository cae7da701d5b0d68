package com.elnoren.study.contacts;

import android.content.Context;

import com.gartetor.task.TaskCallback;

/**
 * Brings the contacts of the account now logged in up to date, e.g. after the account changed.
 */
public class ContactsHelper {

    private final ContactsSyncer syncer;

    public ContactsHelper(Context context) {
        syncer = new ContactsSyncer(context);
    }

    /** Syncs all units and persons from scratch; the callback (may be null) gets the last response. */
    public void update(TaskCallback callback) {
        syncer.syncAll(true, callback);
    }
}
