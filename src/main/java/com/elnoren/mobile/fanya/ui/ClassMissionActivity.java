package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;

/**
 * A class's activities in three tabs by state (0 not started, 1 in progress, 2 ended), each a
 * ClassMissionFragment over the "clazz" and "course" extras; the "index" extra picks the first
 * tab. A tab whose list another tab changed (an activity started or ended) reloads when shown.
 */
public class ClassMissionActivity extends FragmentActivity {

    private static final int TABS = 3;

    private final ClassMissionFragment[] pages = new ClassMissionFragment[TABS];
    private final boolean[] statusChanged = new boolean[TABS];
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getIntent().getIntExtra("index", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RadioGroup tabs = new RadioGroup(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = {"未开始", "进行中", "已结束"};
        for (int i = 0; i < TABS; i++) {
            RadioButton tab = new RadioButton(this);
            tab.setId(i + 1);
            tab.setText(names[i]);
            tabs.addView(tab);
        }
        root.addView(tabs);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS; i++) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            args.putInt("status", i);
            args.putInt("index", index);
            pages[i] = ClassMissionFragment.newInstance(args);
            transaction.add(R.id.fragment_container, pages[i]);
            // The first tab loads itself when created; the others load when first shown.
            statusChanged[i] = i != index;
        }
        transaction.commitNow();
        tabs.check(index + 1);
        showTab(index);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId - 1);
            }
        });
    }

    private void showTab(int tab) {
        index = tab;
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS; i++) {
            if (i == tab) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
        }
        transaction.commitNow();
        if (statusChanged[tab]) {
            statusChanged[tab] = false;
            pages[tab].loadMissionList();
        }
    }

    /** Nothing marks the course's activity library as waiting to be synced into the class. */
    public boolean needSync() {
        return false;
    }

    /** Marks the list of a state as changed, so its tab reloads when next shown. */
    public void setStatusChanged(int status, boolean changed) {
        if (status >= 0 && status < TABS) {
            statusChanged[status] = changed;
        }
    }

    /** Reloads the shown tab's list (all: marks the other tabs to reload when shown). */
    public void refresh(boolean all) {
        for (int i = 0; i < TABS; i++) {
            if (i == index) {
                pages[i].loadMissionList();
            } else if (all) {
                statusChanged[i] = true;
            }
        }
    }
}
