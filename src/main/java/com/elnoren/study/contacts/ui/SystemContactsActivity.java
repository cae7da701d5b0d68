package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * The phone's address book: finds the registered users among the phone's contacts and invites the
 * others (SystemContactsFragment, given the intent's extras as its arguments).
 */
public class SystemContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        SystemContactsFragment fragment = new SystemContactsFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
