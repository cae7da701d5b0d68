package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
    private EditText keywordView;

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
        LinearLayout bar = new LinearLayout(this);
        keywordView = new EditText(this);
        keywordView.setSingleLine(true);
        keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keywordView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(keywordView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(cancelView);
        root.addView(bar);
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
