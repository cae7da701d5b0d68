/*
 * Builds its views in code: a back label, a reload label that starts hidden, and a container that
 * takes the rest of the height. loadData fills that container with a new NotePraiseListFragment,
 * and the reload label's listener calls it again. Both click listeners are static nested classes
 * that hold the activity and are wrapped in the analytics enter and exit calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The users who praised a note: a back control, a reload control (shown when loading failed) and
 * {@link NotePraiseListFragment} with the intent's extras (noteId...) as its arguments.
 */
public class NotePraiseUserActivity extends KeyboardAwareActivity {

    /**
     * Package-private so ReloadClickListener can hide it.
     */
    View reloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView backView = new TextView(this);
        backView.setText(R.string.back);
        backView.setOnClickListener(new BackClickListener(this));
        root.addView(backView);
        TextView reloadText = new TextView(this);
        reloadText.setText(R.string.common_reload);
        reloadText.setVisibility(View.GONE);
        reloadText.setOnClickListener(new ReloadClickListener(this));
        reloadView = reloadText;
        root.addView(reloadView);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        // A height of 0 with weight 1 lets the container fill the space left under the two labels.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // After recreation the fragment manager restores the list by itself; loading again would
        // replace it with a new one.
        if (savedInstanceState == null) {
            loadData();
        }
    }

    /** Loads the list of praising users again. */
    void loadData() {
        NotePraiseListFragment fragment = new NotePraiseListFragment();
        // The fragment gets a copy of the extras, so changes to its arguments leave the intent
        // alone; with no extras it gets an empty bundle.
        fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        // replace drops any list already in the container, so each reload starts fresh;
        // commitAllowingStateLoss still commits after state is saved, but that change may be lost
        // on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final NotePraiseUserActivity activity;

        BackClickListener(NotePraiseUserActivity activity) {
            this.activity = activity;
        }

        @Override public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);// 统计代码
            activity.onBackPressed();
            NBSActionInstrumentation.onClickEventExit();// 统计代码
        }
    }

    @NBSInstrumented
    static class ReloadClickListener implements View.OnClickListener {
        final NotePraiseUserActivity activity;

        ReloadClickListener(NotePraiseUserActivity activity) {
            this.activity = activity;
        }

        @Override public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);// 统计代码
            // The reload label is hidden first, so it is gone while the new list loads.
            activity.reloadView.setVisibility(View.GONE);
            activity.loadData();
            NBSActionInstrumentation.onClickEventExit();// 统计代码
        }
    }
}
