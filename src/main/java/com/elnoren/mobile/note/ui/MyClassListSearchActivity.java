package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the micro-courses to attach (MicroCourseListFragment in its search form).
 */
public class MyClassListSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new MicroCourseListFragment();
    }
}
