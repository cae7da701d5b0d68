package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.fanya.ui.ClassPPTListFragment;

/**
 * The shared lesson-preparation library of the "course" extra: its courseware (PPT) in one tab and
 * its course resources in the other. The lists tell the screen whether they hold anything, and an
 * empty tab shows the empty notice.
 */
public class CoursePreparationListActivity extends KeyboardAwareActivity {

    private Course course;
    private boolean hasContent = true;
    private boolean hasData = true;
    private boolean showingPpt = true;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_preparation_list);
        course = getIntent().getParcelableExtra("course");
        if (course == null) {
            finish();
            return;
        }
        emptyView = findViewById(R.id.tv_empty);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_preparation_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId != R.id.rb_course_resource);
            }
        });
        showTab(true);
    }

    private void showTab(boolean ppt) {
        showingPpt = ppt;
        Fragment fragment;
        if (ppt) {
            Bundle args = new Bundle();
            args.putParcelable("course", course);
            fragment = ClassPPTListFragment.newInstance(args);
        } else {
            fragment = TeacherCourseResourceFragment.newInstance(course.name, course.id, course.name,
                    "0", "", 1, false, course.mappingcourseid);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
        updateEmptyView();
    }

    /**
     * Told by the courseware list whether it holds any file.
     */
    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
        updateEmptyView();
    }

    /**
     * Told by the resource list whether it holds any item.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility((showingPpt ? hasContent : hasData) ? View.GONE : View.VISIBLE);
        }
    }
}
