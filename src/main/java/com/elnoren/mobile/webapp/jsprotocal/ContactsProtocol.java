package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * CLIENT_OPEN_CONTACTS: opens the contacts home page.
 */
@JsProtocol(protocolName = "CLIENT_OPEN_CONTACTS")
public class ContactsProtocol extends BaseJsProtocol {

    /** The contacts part's home page, named so this handler does not depend on that part to build. */
    public static final String CONTACTS_FRAGMENT = "com.elnoren.study.contacts.ui.ContactsHomeFragment";

    public ContactsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, CONTACTS_FRAGMENT);
        launchFragment(intent);
    }
}
