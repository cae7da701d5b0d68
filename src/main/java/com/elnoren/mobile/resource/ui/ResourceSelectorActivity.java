package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The resource picker: ResourceSelectorFragment given the "args" bundle that
 * ResourceSelectorFragment.createIntent and its overloads put in the intent (open mode, root
 * folder, supported types, limits). The fragment sets the result and closes the screen.
 */
public class ResourceSelectorActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getBundleExtra("args");
        fragment = ResourceSelectorFragment.newInstance(args != null ? args : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
