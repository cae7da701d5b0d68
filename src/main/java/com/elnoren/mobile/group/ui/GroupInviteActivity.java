package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.notify.ui.SearchPersonFragment;

/**
 * The group picker that GroupBridge opens for the contact screens: its extras arrive nested under
 * "args" (ContactSelectFragment nests them once more under "args"), and it hosts
 * {@link SearchPersonFragment} with them (choiceModel, selectedGroupItems...); the fragment returns
 * "selectedItems", "selectedDeptItems" and "selectedGroupItems".
 */
public class GroupInviteActivity extends KeyboardAwareActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null && args.getBundle("args") != null) {
            args = args.getBundle("args");
        }
        fragment = new SearchPersonFragment();
        fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
