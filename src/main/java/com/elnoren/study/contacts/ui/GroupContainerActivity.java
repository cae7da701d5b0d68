/*
 * Hosts an AddMemberFragment in one container layout, building it from the Bundle stored under the
 * launching intent's args extra.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.R;

public class GroupContainerActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        // getBundleExtra returns null when the extra is missing, and that null goes to newInstance
        // unchanged.
        Bundle bundle = getIntent().getBundleExtra("args");
        AddMemberFragment fragment = AddMemberFragment.newInstance(bundle);
        // Added only on first creation; a recreated activity restores the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
    }

}
