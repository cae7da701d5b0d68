package com.selnevio.recordereditor;

import android.view.View;

/**
 * Shows the option menu from the layout given by menuResId.
 */
class SearchActivityClosure5 implements View.OnClickListener {
    private final SearchActivity activity;

    SearchActivityClosure5(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.menuView.inflate(activity.menuResId);
    }
}
