package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A teacher's course data (files and folders): a TeacherCourseResourceFragment with the
 * "courseId", "courseName" and "mappingCourse" extras, at the root folder.
 */
public class TeacherCourseDataActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", TeacherCourseResourceFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
