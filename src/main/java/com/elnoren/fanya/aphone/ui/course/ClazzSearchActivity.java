package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
        View container = findViewById(R.id.fragment_container);
        ((FrameLayout) container.getParent()).removeView(container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new ClazzSearchActivityClosure(this));
        root.addView(cancelView);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    void handleClick() {
        finish();
    }
}
