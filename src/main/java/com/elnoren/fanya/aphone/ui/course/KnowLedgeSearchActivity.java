package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Searches the chapters of CourseClazzHolder.course in a KnowledgeSearchFragment ("from" 0 for a
 * student, 1 for a teacher); the cancel text closes the page.
 */
public class KnowLedgeSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", KnowledgeSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new KnowLedgeSearchActivityClosure(this));
        showAboveFragment(cancelView);
    }

    void handleClick() {
        finish();
    }
}
