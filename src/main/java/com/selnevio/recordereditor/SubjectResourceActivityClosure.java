package com.selnevio.recordereditor;

import android.view.View;

/**
 * Cancel: drops the selection so no result is returned.
 */
class SubjectResourceActivityClosure implements View.OnClickListener {
    private final SubjectResourceActivity activity;

    SubjectResourceActivityClosure(SubjectResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectedItems.clear();
        activity.finish();
    }
}
