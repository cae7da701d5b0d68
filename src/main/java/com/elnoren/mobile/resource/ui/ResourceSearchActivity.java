/*
 * Hosts ResourceListFragment in search mode inside the container layout.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Search over the user's resources: ResourceListFragment in search mode (ARG_FROM = FROM_SEARCH).
 */
public class ResourceSearchActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        // After re-creation, the fragment manager has already restored the fragment, so it is only
        // looked up; a new one is created and added only when none was restored.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = new Bundle();
        args.putInt(ResourceListFragment.ARG_FROM, ResourceListFragment.FROM_SEARCH);
        fragment = ResourceListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
