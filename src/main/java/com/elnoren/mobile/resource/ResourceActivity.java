package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.resource.ui.ResourceListFragment;

/**
 * The user's resource library: the shelf of collected items (MyAndFriendsSubDataFragment, which
 * reads "args" / "isShowBackBtn" from this intent), or one folder of it when the intent names the
 * folder's key (ResourceListFragment.ARG_FOLDER_KEY).
 */
public class ResourceActivity extends FragmentContainerActivity {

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
