package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * Adds persons to a person group: extras "personGroup", "usersGroupId" and "falg" (101). Hosts
 * the contact picker in person-only choice mode; the picker sets the result.
 */
public class AddPersonGroupMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putBoolean("onlyChoicePerson", true);
        args.putBoolean("choiceModel", true);
        SelectMemberFragment fragment = new SelectMemberFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
