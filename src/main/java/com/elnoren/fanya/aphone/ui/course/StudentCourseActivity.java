package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * A student's course page: shows the class of the "clazz" extra (with its course) in a
 * StudentCourseFragment, opened at the "knowledgeId" chapter when given; "from" tells where it was
 * opened from.
 */
public class StudentCourseActivity extends KeyboardAwareActivity {

    public static final String EXTRA_CLAZZ = "clazz";
    public static final String EXTRA_KNOWLEDGE_ID = "knowledgeId";
    public static final String EXTRA_FROM = "from";

    private Clazz clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        clazz = getIntent().getParcelableExtra(EXTRA_CLAZZ);
        if (savedInstanceState == null) {
            showCourse();
        }
    }

    private void showCourse() {
        StudentCourseFragment fragment = StudentCourseFragment.newInstance(clazz);
        Bundle args = new Bundle();
        args.putString(EXTRA_KNOWLEDGE_ID, getIntent().getStringExtra(EXTRA_KNOWLEDGE_ID));
        args.putInt(EXTRA_FROM, getIntent().getIntExtra(EXTRA_FROM, 0));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the course page again, loaded afresh (after a captcha was passed, for example).
     */
    public void refresh(boolean showProgress) {
        if (!isFinishing()) {
            showCourse();
        }
    }

    /**
     * Told by the chapter list when it is scrolled back to its top; this page has nothing that
     * follows the list's scrolling.
     */
    public void onListScrollTop() {
    }

    /**
     * Told by a resource list of the course that its pull-to-refresh finished; the page keeps no
     * refresh state of its own.
     */
    public void onRefreshComplete() {
    }

    public Clazz getClazz() {
        return clazz;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof com.elnoren.mobile.app.BaseFragment
                && ((com.elnoren.mobile.app.BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
