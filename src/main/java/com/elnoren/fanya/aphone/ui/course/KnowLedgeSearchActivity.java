package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
        View container = findViewById(R.id.fragment_container);
        ((FrameLayout) container.getParent()).removeView(container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new KnowLedgeSearchActivityClosure(this));
        root.addView(cancelView);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    void handleClick() {
        finish();
    }
}
