package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A class's courseware (PPT) folders: a ClassPPTListFragment with the intent's extras ("course",
 * and "clazz" and "folder" when given) as its arguments.
 */
public class ClassPPTActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ClassPPTListFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
