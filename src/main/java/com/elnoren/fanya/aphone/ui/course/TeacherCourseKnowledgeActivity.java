package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A teacher's chapter list of a course: a CourseDetailFragment with the "course", "role" and
 * "authority" extras (the course falls back to CourseClazzHolder.course).
 */
public class TeacherCourseKnowledgeActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("course") && CourseClazzHolder.course != null) {
            getIntent().putExtra("course", (Parcelable) CourseClazzHolder.course);
        }
        getIntent().putExtra("fragment", CourseDetailFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
