package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The chapter list of CourseClazzHolder's course and class in a CourseKnowledgeFragment.
 */
public class CourseKnowledgeActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", CourseKnowledgeFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Told when the chapters were loaded again; the page that opened this one reloads the course.
     */
    public void refreshCourse() {
        setResult(RESULT_OK);
    }
}
