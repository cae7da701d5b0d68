package com.elnoren.mobile.fanya.ui;

import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A teacher's course page: the course of the "course" extra (or of the "courseClazz" class) in a
 * TeacherCourseFragment.
 */
public class TeacherCourseActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        Course course = getIntent().getParcelableExtra("course");
        Clazz clazz = getIntent().getParcelableExtra("courseClazz");
        return clazz == null
                ? TeacherCourseFragment.newInstance(course)
                : TeacherCourseFragment.newInstanceWithClazz(course, clazz);
    }
}
