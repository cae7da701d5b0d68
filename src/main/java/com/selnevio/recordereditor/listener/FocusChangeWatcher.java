/*
 * Forwards focus changes of one EditText to a NoteItemListener, together with that field's tag_pos
 * position.
 */
package com.selnevio.recordereditor.listener;

import android.view.View;
import android.widget.EditText;

import com.selnevio.recordereditor.R;

public class FocusChangeWatcher implements View.OnFocusChangeListener {
    private NoteItemListener listener;
    private View view;

    public FocusChangeWatcher(EditText editText, NoteItemListener listener) {
        this.view = editText;
        this.listener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The position is read from the tag at event time, so a rebind updates it. A missing tag
        // makes the int unboxing throw.
        int pos = (int) this.view.getTag(R.id.tag_pos);
        if (listener != null) listener.onItemFocusChanged(pos, hasFocus);
    }
}
