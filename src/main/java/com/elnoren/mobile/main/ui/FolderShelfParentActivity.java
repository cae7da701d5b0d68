package com.elnoren.mobile.main.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

/**
 * Opens a folder of the user's subscriptions: the intent's "data" bundle holds the folder's
 * Resource under "resource", shown by FolderShelfFragment. A RoboContext, as the shelf is a RoboGuice fragment.
 */
public class FolderShelfParentActivity extends FragmentContainerActivity implements RoboContext {

    private final Map<com.google.inject.Key<?>, Object> scopedObjects = new HashMap<>();

    @Override
    public Map<com.google.inject.Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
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
        fragment = FolderShelfFragment.newInstance(ResourceUtils2.toFolderInfo(resource), null, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
