package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * The chapter pages of a course: the course comes in CourseClazzHolder and the first chapter in
 * KnowledgePagerFragment.lastKnowledgeId; the extras ("from", "comes", "role") go to the pager.
 */
public class KnowledgePagerActivity extends KeyboardAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CourseClazzHolder.course == null) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, KnowledgePagerFragment.newInstance(args))
                    .commitAllowingStateLoss();
        }
    }

}
