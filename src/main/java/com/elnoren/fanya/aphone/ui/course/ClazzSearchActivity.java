/*
 * Builds a search page over a ClazzSearchFragment. It names the fragment class in the intent and
 * lets the base activity create it. It then shows a SearchBar above the fragment, whose searches
 * go to that fragment and whose cancel text calls handleClick to finish the page.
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
 * Searches the classes of CourseClazzHolder.course in a ClazzSearchFragment ("courseAuthority"
 * decides what a teacher may do with them) for the keyword typed in the box; the cancel text closes the page.
 */
public class ClazzSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the extra is already in the intent while the base onCreate
        // runs.
        getIntent().putExtra("fragment", ClazzSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new CancelClickListener(this));
        // Each search looks up the fragment now in fragment_container and casts it to
        // ClazzSearchFragment to pass the keyword on.
        SearchBar bar = new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                ((ClazzSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).search(keyword);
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
        final ClazzSearchActivity activity;

        CancelClickListener(ClazzSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the click, with handleClick run between them.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.handleClick();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
