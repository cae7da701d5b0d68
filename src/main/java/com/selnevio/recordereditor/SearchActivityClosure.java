package com.selnevio.recordereditor;

import android.view.View;

/**
 * Closes the search screen.
 */
class SearchActivityClosure implements View.OnClickListener {
    private final SearchActivity activity;

    SearchActivityClosure(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
