package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * The users who praised a note: a back control, a reload control (shown when loading failed) and
 * {@link NotePraiseListFragment} with the intent's extras (noteId...) as its arguments.
 */
public class NotePraiseUserActivity extends KeyboardAwareActivity {

    View reloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView backView = new TextView(this);
        backView.setText(R.string.back);
        backView.setOnClickListener(new NotePraiseUserActivityClosure(this));
        root.addView(backView);
        TextView reloadText = new TextView(this);
        reloadText.setText(R.string.common_reload);
        reloadText.setVisibility(View.GONE);
        reloadText.setOnClickListener(new NotePraiseUserActivityClosure2(this));
        reloadView = reloadText;
        root.addView(reloadView);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (savedInstanceState == null) {
            loadData();
        }
    }

    /** Loads the list of praising users again. */
    void loadData() {
        NotePraiseListFragment fragment = new NotePraiseListFragment();
        fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }
}
