package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * One folder ("rootId", "title") of a course's data in a TeacherCourseResourceFragment. The
 * fragment tells whether the folder has entries, which a search in it uses.
 */
public class FolderChildListActivity extends FragmentContainerActivity {

    private boolean hasData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", TeacherCourseResourceFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean hasData() {
        return hasData;
    }
}
