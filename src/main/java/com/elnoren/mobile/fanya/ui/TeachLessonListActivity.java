package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The teaching plans (course catalogue) of a course in a LessonListFragment, whose arguments (the
 * "course") come in the "args" extra.
 */
public class TeachLessonListActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        Bundle args = getIntent().getBundleExtra("args");
        Fragment fragment = new LessonListFragment();
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }
}
