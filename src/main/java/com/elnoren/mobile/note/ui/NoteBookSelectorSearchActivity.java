package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the notebooks to pick from (NoteBookSelectorFragment in its search form).
 */
public class NoteBookSelectorSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new NoteBookSelectorFragment();
    }
}
