package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches a common log list (ShareCommonLogListFragment2 in its search form).
 */
public class ShareCommonLogSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new ShareCommonLogListFragment2();
    }
}
