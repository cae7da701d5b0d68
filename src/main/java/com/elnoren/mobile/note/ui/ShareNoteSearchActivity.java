package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the notes of a shared notebook (ShareNoteListFragment in its search form).
 */
public class ShareNoteSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new ShareNoteListFragment();
    }
}
