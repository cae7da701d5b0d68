/*
 * Hosts FolderShelfFragment for one folder, given as a Resource in the intent's data bundle, and
 * closes at once when no Resource is there.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;

/**
 * Opens a folder of the user's subscriptions: the intent's "data" bundle holds the folder's
 * Resource under "resource", shown by FolderShelfFragment.
 */
public class FolderShelfParentActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After a recreation the fragment manager has already restored the fragment, so it is
            // reused instead of adding a second copy.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle data = getIntent().getBundleExtra("data");
        Resource resource = data != null ? (Resource) data.getParcelable("resource") : null;
        if (resource == null) {
            finish();
            return;
        }
        // The fragment gets the folder converted from the Resource, and the other two arguments
        // are null.
        fragment = FolderShelfFragment.newInstance(ResourceUtils2.toFolderInfo(resource), null, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
