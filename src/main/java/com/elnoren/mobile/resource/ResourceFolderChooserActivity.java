package com.elnoren.mobile.resource;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Lets the user choose a folder of their resource library, one level after the other
 * (ResourceFolderPageFragment with this intent's extras: "placeholderFolderKey",
 * "holdResourceList"); the chosen folder goes to ResourceFolderChooser's listener.
 */
public class ResourceFolderChooserActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment = ResourceFolderPageFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
