package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * A teacher's course page: the course of the "course" extra (or of the "courseClazz" class) in a
 * TeacherCourseFragment.
 */
public class TeacherCourseActivity extends KeyboardAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            Course course = getIntent().getParcelableExtra("course");
            Clazz clazz = getIntent().getParcelableExtra("courseClazz");
            TeacherCourseFragment fragment = clazz == null
                    ? TeacherCourseFragment.newInstance(course)
                    : TeacherCourseFragment.newInstanceWithClazz(course, clazz);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
