/*
 * Builds a search page over a KnowledgeSearchFragment. It names the fragment class in the intent
 * and lets the base activity create it. It then shows a SearchBar above the fragment, whose
 * searches go to searchKnowledge and whose cancel text calls handleClick to finish the page.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Searches the chapters of CourseClazzHolder.course in a KnowledgeSearchFragment ("from" 0 for a
 * student, 1 for a teacher) for the keyword typed in the box; the cancel text closes the page.
 */
public class KnowLedgeSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the extra is already in the intent while the base onCreate
        // runs.
        getIntent().putExtra("fragment", KnowledgeSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new CancelClickListener(this));
        // Each search looks up the fragment now in fragment_container and casts it to
        // KnowledgeSearchFragment to pass the keyword on.
        SearchBar bar = new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                ((KnowledgeSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                        .searchKnowledge(keyword);
            }
        });
        bar.addView(cancelView);
        showAboveFragment(bar);
    }

    void handleClick() {
        finish();
    }

    @NBSInstrumented
    static class CancelClickListener implements View.OnClickListener {

        final KnowLedgeSearchActivity activity;

        /**
         * Keeps the activity so a click can reach handleClick, since a static nested class has no
         * implicit outer reference.
         */
        CancelClickListener(KnowLedgeSearchActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.handleClick();
            NBSActionInstrumentation.onClickEventExit();
        }

    }
}
