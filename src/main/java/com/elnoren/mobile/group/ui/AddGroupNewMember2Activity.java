package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.ui.ContactSelectFragment;

/**
 * The newer member picker: hosts the contact picker ContactSelectFragment with the intent's extras
 * ("selectedDeptItems", "onlyChoicePerson", EXTRA_FROM, "NEWJSP", ...) as its arguments; the picker
 * sets the result ("selectedItems", "selectedDeptItems").
 */
public class AddGroupNewMember2Activity extends BaseActivity {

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
