/*
 * Copies an EditText's text into the VoiceNoteItem tagged on it after each edit, then notifies a
 * NoteItemListener with that item and its tagged position.
 */
package com.selnevio.recordereditor.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

public class TextChangeWatcher implements TextWatcher {
    private NoteItemListener listener;
    private View view;

    public TextChangeWatcher(EditText editText, NoteItemListener listener) {
        this.view = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both tags are read at event time and must be set beforehand. The item is updated before
        // the listener is called, so the listener sees the new content.
        VoiceNoteItem item = (VoiceNoteItem) this.view.getTag(R.id.tag_item);
        int pos = (int) this.view.getTag(R.id.tag_pos);
        item.setFileContent(s.toString());
        if (listener != null) listener.onItemTextChanged(item, pos);
    }
}
