package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the activity feed (ShareDynamicListFragment in its search form).
 */
public class ShareDynamicSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new ShareDynamicListFragment();
    }
}
