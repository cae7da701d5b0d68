package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.library.app.BaseActivity;

import java.util.ArrayList;

/**
 * The completion of one job: two tabs, the students who have not finished it and those who have,
 * each a StudentSelectFragment (not in choice mode) with the intent's extras ("courseid", "clazzid",
 * "knowledgeid", "jobid", "students") and "finished" as its arguments; the fragments report both
 * counts, shown on the tabs.
 */
public class HomeworkStudentsActivity extends BaseActivity {

    private RadioButton unfinishedTab;
    private RadioButton finishedTab;
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup tabs = new RadioGroup(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        unfinishedTab = new RadioButton(this);
        unfinishedTab.setId(View.generateViewId());
        finishedTab = new RadioButton(this);
        finishedTab.setId(View.generateViewId());
        tabs.addView(unfinishedTab);
        tabs.addView(finishedTab);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        layout.addView(tabs);
        layout.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(layout);
        setUnfinishedCount(0);
        setFinishedCount(0);
        tabs.check(unfinishedTab.getId());
        showList(false);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showList(checkedId == finishedTab.getId());
            }
        });
    }

    private void showList(boolean finished) {
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putBoolean("finished", finished);
        args.putParcelableArrayList("selectedItems", new ArrayList<android.os.Parcelable>());
        args.putParcelableArrayList("selectedClazzItems", new ArrayList<android.os.Parcelable>());
        StudentSelectFragment fragment = new StudentSelectFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void setUnfinishedCount(int count) {
        unfinishedTab.setText("未完成 " + count);
    }

    public void setFinishedCount(int count) {
        finishedTab.setText("已完成 " + count);
    }
}
