/*
 * Builds the group selector in search mode and feeds it keywords from a search bar. Typing
 * searches only a non-blank keyword, while tapping the keyword box searches whatever is typed,
 * even blank. Back is routed to the selector's finishSelection(false).
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The group selector's search screen: GroupSelectorFragment in search mode (the "from" extra is 1),
 * fed the keyword as it is typed. The selection travels through GroupBranchManager.
 */
public class GroupSelectorSearchActivity extends FragmentContainerActivity {

    /**
     * Set to this in onCreate; RefreshClickListener reaches refresh through it.
     */
    GroupSelectorSearchActivity hostActivity;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hostActivity = this;
        // Put into the intent before super.onCreate so the container finds them when it builds its
        // fragment.
        getIntent().putExtra("fragment", GroupSelectorFragment.class.getName()).putExtra("from", 1);
        super.onCreate(savedInstanceState);
        SearchBar bar = new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // Typing passes force false, so emptying the box leaves the last results in place.
                refresh(false);
            }
        }).searchAsTyped();
        searchInput = bar.keywordView;
        searchInput.setOnClickListener(new RefreshClickListener(this));
        showAboveFragment(bar);
    }

    /**
     * Searches again with the typed keyword; force also searches a blank one.
     */
    void refresh(boolean force) {
        String keyword = searchInput.getText().toString();
        // Example: "  " trims to length 0, so it is skipped unless forced; when forced, the
        // untrimmed "  " is passed on.
        if (force || keyword.trim().length() > 0) {
            ((GroupSelectorFragment) fragment).setKeyword(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        ((GroupSelectorFragment) fragment).finishSelection(false);
    }

    @NBSInstrumented
    static class RefreshClickListener implements android.view.View.OnClickListener {
        final GroupSelectorSearchActivity activity;

        RefreshClickListener(GroupSelectorSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // A tap on a finishing host is ignored.
            if (this.activity.hostActivity != null && !this.activity.hostActivity.isFinishing()) {
                this.activity.hostActivity.refresh(true);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
