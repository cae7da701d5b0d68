package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.fanya.aphone.ui.course.CourseResourceFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * A student's view of a course's data: a CourseResourceFragment whose arguments ("courseId",
 * "rootId", "searchKey", "pageIndex") are the intent's extras.
 */
public class StudentResourceActivity extends KeyboardAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            CourseResourceFragment fragment = new CourseResourceFragment();
            Bundle args = getIntent().getExtras();
            fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
