package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * Picks persons (and, unless "onlyChoicePerson", departments) from the organisation: hosts the
 * contact picker ContactSelectFragment with the intent's extras ("selectedItems",
 * "selectedDeptItems", "choiceModel", ...) as its arguments; the picker sets the result.
 */
public class AddGroupMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        ContactSelectFragment fragment = new ContactSelectFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
