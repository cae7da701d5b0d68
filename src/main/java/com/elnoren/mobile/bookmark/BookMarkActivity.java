package com.elnoren.mobile.bookmark;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The bookmarks app of the resource library: the bookmark list on its own screen.
 */
public class BookMarkActivity extends FragmentContainerActivity {

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        fragment = new BookmarkFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
