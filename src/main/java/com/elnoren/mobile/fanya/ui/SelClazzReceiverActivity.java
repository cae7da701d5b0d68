package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;

/**
 * Picks the classes of the course in CourseClazzHolder as a notice's receivers: hosts
 * {@link SelectClazzReceiverFragment} with the intent's extras ("selectedItems", "selectedClazzItems")
 * as its arguments; the fragment answers the caller's request with the selection.
 */
public class SelClazzReceiverActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            Fragment fragment = new SelectClazzReceiverFragment();
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
