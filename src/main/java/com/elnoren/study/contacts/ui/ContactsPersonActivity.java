package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

/**
 * The address book. Without a department it shows the contacts home (ContactsHomeFragment); with
 * a department in the "dept" or "department" extra it shows that department's people and
 * sub-departments (ContactsFragment). The intent's extras are the fragment's arguments.
 */
public class ContactsPersonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        ContactsDepartmentInfo department = args.getParcelable("dept");
        if (department == null) {
            department = args.getParcelable("department");
            if (department != null) {
                args.putParcelable("dept", department);
            }
        }
        Fragment fragment = department != null ? new ContactsFragment() : new ContactsHomeFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
