package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * Searches the classes of the "classInfos" extra: hosts ClassSearchFragment with the intent's extras
 * as its arguments; the fragment returns the chosen class as "selectClass".
 */
public class CourseGroupClassSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        ClassSearchFragment fragment = new ClassSearchFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
