package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * Searches the data of a course ("courseId", under the "rootId" folder) for the keyword typed in
 * the box: each search shows a TeacherCourseResourceFragment in search mode; the cancel text closes
 * the page.
 */
public class ResourceDataSearchActivity extends KeyboardAwareActivity {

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

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new CourseSearchBar(this, new CourseSearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }
        }));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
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
