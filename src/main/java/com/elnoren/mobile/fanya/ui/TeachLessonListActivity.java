package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * The teaching plans (course catalogue) of a course in a LessonListFragment, whose arguments (the
 * "course") come in the "args" extra.
 */
public class TeachLessonListActivity extends KeyboardAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            LessonListFragment fragment = new LessonListFragment();
            Bundle args = getIntent().getBundleExtra("args");
            fragment.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
