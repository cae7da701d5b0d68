package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Searches the classes of CourseClazzHolder.course in a ClazzSearchFragment ("courseAuthority"
 * decides what a teacher may do with them); the cancel text closes the page.
 */
public class ClazzSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ClazzSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new ClazzSearchActivityClosure(this));
        showAboveFragment(cancelView);
    }

    void handleClick() {
        finish();
    }
}
