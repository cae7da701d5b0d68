package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

import java.util.ArrayList;

/**
 * The completion of one job: two tabs, the students who have not finished it and those who have,
 * each a StudentSelectFragment (not in choice mode) with the intent's extras ("courseid", "clazzid",
 * "knowledgeid", "jobid", "students") and "finished" as its arguments; the fragments report both
 * counts, shown on the tabs.
 */
public class HomeworkStudentsActivity extends FragmentContainerActivity {

    private RadioButton unfinishedTab;
    private RadioButton finishedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioGroup tabs = new RadioGroup(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        unfinishedTab = new RadioButton(this);
        unfinishedTab.setId(View.generateViewId());
        finishedTab = new RadioButton(this);
        finishedTab.setId(View.generateViewId());
        tabs.addView(unfinishedTab);
        tabs.addView(finishedTab);
        showAboveFragment(tabs);
        setUnfinishedCount(0);
        setFinishedCount(0);
        tabs.check(unfinishedTab.getId());
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showList(checkedId == finishedTab.getId());
            }
        });
    }

    /** Starts on the students who have not finished the job. */
    @Override
    protected void showFragment(Bundle savedInstanceState) {
        showList(false);
    }

    private void showList(boolean finished) {
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putBoolean("finished", finished);
        args.putParcelableArrayList("selectedItems", new ArrayList<android.os.Parcelable>());
        args.putParcelableArrayList("selectedClazzItems", new ArrayList<android.os.Parcelable>());
        StudentSelectFragment fragment = new StudentSelectFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void setUnfinishedCount(int count) {
        unfinishedTab.setText("未完成 " + count);
    }

    public void setFinishedCount(int count) {
        finishedTab.setText("已完成 " + count);
    }
}
