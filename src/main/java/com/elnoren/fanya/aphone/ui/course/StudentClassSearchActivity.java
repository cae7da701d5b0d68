package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches the members of the "class" extra's class in a StudentSearchFragment: the keyword typed
 * in the box is searched when the keyboard's search key is pressed; the cancel text closes the
 * page.
 */
public class StudentClassSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", StudentSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        showAboveFragment(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                if (fragment instanceof StudentSearchFragment) {
                    ((StudentSearchFragment) fragment).search(keyword);
                }
            }
        }).withCancel());
    }
}
