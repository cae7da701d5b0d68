package com.elnoren.fanya.aphone.ui.chapter;

import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The chapter pages of a course: the course comes in CourseClazzHolder and the first chapter in
 * KnowledgePagerFragment.lastKnowledgeId; the extras ("from", "comes", "role") go to the pager.
 */
public class KnowledgePagerActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return CourseClazzHolder.course == null ? null : KnowledgePagerFragment.newInstance(extras());
    }
}
