package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Edits what ClassTaskManager holds, by the "editMode" extra: moving tasks into a group (39169)
 * and editing the groups (39170) in a TaskGroupFragment; sorting and editing the tasks (39171) in
 * an EditTaskFragment, under a bar with "select all" and "done".
 */
public class EditTaskActivity extends FragmentContainerActivity {

    public static final int MODE_MOVE_TO_GROUP = 39169;
    public static final int MODE_EDIT_GROUPS = 39170;
    public static final int MODE_SORT = 39171;

    private TextView selectAllView;
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int editMode = getIntent().getIntExtra("editMode", MODE_SORT);
        Class<?> page = editMode == MODE_MOVE_TO_GROUP || editMode == MODE_EDIT_GROUPS
                ? TaskGroupFragment.class : EditTaskFragment.class;
        getIntent().putExtra("fragment", page.getName());
        super.onCreate(savedInstanceState);
        View container = findViewById(R.id.fragment_container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        selectAllView = new TextView(this);
        selectAllView.setText(R.string.select_all);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTaskFragment f = getEditFragment();
                if (f != null) {
                    f.toggleSelectAll();
                    refreshTitleBar();
                }
            }
        });
        confirmView = new TextView(this);
        confirmView.setText(R.string.done);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        bar.addView(selectAllView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirmView);
        ((FrameLayout) container.getParent()).removeView(container);
        root.addView(bar);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private EditTaskFragment getEditFragment() {
        return fragment instanceof EditTaskFragment ? (EditTaskFragment) fragment : null;
    }

    /**
     * "Select all" reads "deselect all" while every task is selected.
     */
    public void refreshTitleBar() {
        EditTaskFragment f = getEditFragment();
        if (f != null && selectAllView != null) {
            selectAllView.setText(f.isAllSelected() ? R.string.deselect_all : R.string.select_all);
        }
    }

    public void setSelectAllEnabled(boolean enabled) {
        if (selectAllView != null) {
            selectAllView.setEnabled(enabled);
        }
    }

    /**
     * A group was dragged to a new place; "done" now saves the order.
     */
    public void onGroupDragStateChanged() {
        if (confirmView != null) {
            confirmView.setEnabled(true);
        }
    }

    /**
     * Done saves a changed order (the fragment closes the page once the server accepts it);
     * without changes the page just closes.
     */
    public void onConfirmClick() {
        EditTaskFragment f = getEditFragment();
        if (f != null && f.hasChanges) {
            f.saveOrder();
        } else if (fragment instanceof TaskGroupFragment && ((TaskGroupFragment) fragment).modified) {
            ((TaskGroupFragment) fragment).saveOrder();
        } else {
            finish();
        }
    }
}
