package com.selnevio.recordereditor;

import android.view.View;

/**
 * Runs the search with the current input.
 */
class SearchActivityClosure4 implements View.OnClickListener {
    private final SearchActivity activity;

    SearchActivityClosure4(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submitSearch();
    }
}
