package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;

/**
 * Opened from a forwarded course-clone card: shows the shared preparation library of the "course"
 * extra; the "cloneData" extra (CourseCloneJson) travels with it.
 */
public class CourseCloneMiddleActivity extends CoursePreparationListActivity {
}
