package com.elnoren.mobile.resource;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * "More courses" of the global search: SearchFragment titled "my courses", started on the keyword
 * the caller passes in extra "args" ("key").
 */
public class MyCourseSearchActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle extra = getIntent().getBundleExtra("args");
        Bundle args = extra != null ? new Bundle(extra) : new Bundle();
        args.putInt("showToolBar", 1);
        fragment = new SearchFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
