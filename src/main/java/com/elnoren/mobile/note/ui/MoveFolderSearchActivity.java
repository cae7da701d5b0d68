package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the notebooks to move into (MoveFolderFragment in its search form).
 */
public class MoveFolderSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new MoveFolderFragment();
    }
}
