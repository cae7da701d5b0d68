package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the notebooks and notes (NoteListFragment in its search form; the extras say where).
 */
public class NoteSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new NoteListFragment();
    }
}
