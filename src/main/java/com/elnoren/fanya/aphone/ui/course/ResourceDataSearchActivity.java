package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches the data of a course ("courseId", under the "rootId" folder) for the keyword typed in
 * the box: each search shows a TeacherCourseResourceFragment in search mode; the cancel text closes
 * the page.
 */
public class ResourceDataSearchActivity extends FragmentContainerActivity {

    private String courseId;
    private String rootId;
    private String title;
    private String courseName;
    private int mappingCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseId");
        rootId = getIntent().getStringExtra("rootId");
        title = getIntent().getStringExtra("title");
        courseName = getIntent().getStringExtra("courseName");
        mappingCourse = getIntent().getIntExtra("mappingCourse", 0);
        showAboveFragment(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }
        }).withCancel());
    }

    /** The results come with the first search. */
    @Override
    protected void showFragment(Bundle savedInstanceState) {
    }

    private void search(String keyword) {
        if (keyword.length() == 0) {
            return;
        }
        TeacherCourseResourceFragment fragment = TeacherCourseResourceFragment.newInstance(title, courseId,
                courseName, rootId, keyword, 1, true, mappingCourse);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }
}
