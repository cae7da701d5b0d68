package com.elnoren.mobile.main.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.ui.ResourceSearchFragment;

/**
 * Search over the user's subscribed data (ResourceSearchFragment, given the intent's extras); the
 * fragment sets this screen's result ("data" bundle) for the list that opened it.
 */
public class MySubDataSearchActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        fragment = ResourceSearchFragment.newInstance(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
