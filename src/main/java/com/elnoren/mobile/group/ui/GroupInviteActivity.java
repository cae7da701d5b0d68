package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.notify.ui.SearchPersonFragment;

/**
 * The group picker that GroupBridge opens for the contact screens: its extras arrive nested under
 * "args" (ContactSelectFragment nests them once more under "args"), and it hosts
 * {@link SearchPersonFragment} with them (choiceModel, selectedGroupItems...); the fragment returns
 * "selectedItems", "selectedDeptItems" and "selectedGroupItems".
 */
public class GroupInviteActivity extends ContainerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null && args.getBundle("args") != null) {
            args = args.getBundle("args");
        }
        getIntent().putExtra("class", SearchPersonFragment.class.getName())
                .putExtra("data", args != null ? new Bundle(args) : new Bundle());
        super.onCreate(savedInstanceState);
    }
}
