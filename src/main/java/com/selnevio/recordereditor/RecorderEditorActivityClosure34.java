package com.selnevio.recordereditor;

import android.view.View;

import com.selnevio.util.KeyboardVisibilityListener;

/**
 * Switches toolbars as the soft keyboard opens and closes.
 */
class RecorderEditorActivityClosure34 implements KeyboardVisibilityListener.KeyboardListener {
    private final RecorderEditorActivity activity;

    RecorderEditorActivityClosure34(RecorderEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardOpened(int keyboardHeight) {
        // The edit toolbar replaces the default one only if the default one is showing, so a sort
        // panel state is left alone.
        if (activity.defaultToolbar.getVisibility() == View.VISIBLE) {
            activity.defaultToolbar.setVisibility(View.GONE);
            activity.editToolbar.setVisibility(View.VISIBLE);
        }
        activity.bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardClosed(int oldKeyboardHeight) {
        // Closing the keyboard does not bring back the default toolbar.
        activity.bottomBar.setVisibility(View.GONE);
    }
}
