package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.resource.ui.ResourceListFragment;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

/**
 * The user's resource library: the shelf of collected items (MyAndFriendsSubDataFragment, which
 * reads "args" / "isShowBackBtn" from this intent), or one folder of it when the intent names the
 * folder's key (ResourceListFragment.ARG_FOLDER_KEY). A RoboContext, as the shelf is a RoboGuice fragment.
 */
public class ResourceActivity extends FragmentContainerActivity implements RoboContext {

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
        fragment = createFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private Fragment createFragment() {
        if (getIntent().hasExtra(ResourceListFragment.ARG_FOLDER_KEY)) {
            ResourceListFragment listFragment = new ResourceListFragment();
            listFragment.setArguments(new Bundle(getIntent().getExtras()));
            return listFragment;
        }
        return MyAndFriendsSubDataFragment.newInstance();
    }
}
