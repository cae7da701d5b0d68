package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches one person's or notebook's feed (ShareDynamicListFragment2 in its search form).
 */
public class FlowerDynamicSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new ShareDynamicListFragment2();
    }
}
