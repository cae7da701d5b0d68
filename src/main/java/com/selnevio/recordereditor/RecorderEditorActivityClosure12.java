package com.selnevio.recordereditor;

import android.view.View;

/**
 * Click handler that hands the editor's text field to focusHelper.
 */
class RecorderEditorActivityClosure12 implements View.OnClickListener {
    private final RecorderEditorActivity activity;

    RecorderEditorActivityClosure12(RecorderEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.focusHelper.a(activity.editText);
    }
}
