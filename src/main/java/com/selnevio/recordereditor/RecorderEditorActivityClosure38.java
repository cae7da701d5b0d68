package com.selnevio.recordereditor;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

/**
 * The sort menu item switches the list into drag mode.
 */
class RecorderEditorActivityClosure38 implements OptionMenuView.OnOptionMenuClickListener {
    private final RecorderEditorActivity activity;

    RecorderEditorActivityClosure38(RecorderEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onOptionMenuClick(int i, OptionMenu mb) {
        if (mb.getId() == R.id.menu_sort) {
            // Drag mode is entered only from EDITING; from any other status the list is just
            // refreshed.
            if (activity.adapter.getStatus() == VoiceNoteItemAdapter.Status.EDITING) {
                activity.adapter.setStatus(VoiceNoteItemAdapter.Status.DRAGING_EDITING);
            }
            activity.adapter.notifyDataSetChanged();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden so the sort panel is not covered and the keyboard listener
            // hides the bottom bar.
            imm.hideSoftInputFromWindow(activity.editText.getWindowToken(), 0);

            activity.sortPanel.setVisibility(View.VISIBLE);
            activity.editToolbar.setVisibility(View.GONE);
        }

        return true;
    }
}
