package com.elnoren.mobile.fanya.ui;

import android.support.v4.app.Fragment;

import com.elnoren.fanya.aphone.ui.course.CourseResourceFragment;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A student's view of a course's data: a CourseResourceFragment whose arguments ("courseId",
 * "rootId", "searchKey", "pageIndex") are the intent's extras.
 */
public class StudentResourceActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new CourseResourceFragment());
    }
}
