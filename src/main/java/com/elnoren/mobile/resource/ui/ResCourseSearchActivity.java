package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ResourceSearchFragment;

/**
 * Searches the user's courses (ResourceSearchFragment, given this intent's extras, "mode" among
 * them, the course list's mode by default). In the flat mode the fragment hands the picked course
 * back as this screen's result.
 */
public class ResCourseSearchActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // The fragment needs a mode; without one it searches the courses as the course list does.
        args.putInt("mode", args.getInt("mode", ResCourseFragment.MODE_NORMAL));
        fragment = ResourceSearchFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** The search bar's cancel: closes the search. */
    void onCancelClick() {
        finish();
    }
}
