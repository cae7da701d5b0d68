package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

/**
 * Opens history management; request code 1009 must match the search screen's result handling.
 */
class SearchActivityClosure3 implements View.OnClickListener {
    private final SearchActivity activity;

    SearchActivityClosure3(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, HistoryManagementActivity.class);
        activity.startActivityForResult(intent, 1009);
    }
}
