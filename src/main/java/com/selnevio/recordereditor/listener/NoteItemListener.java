/*
 * Receives each user action from note rows by adapter position: keys, text edits, focus, clicks,
 * removal, selection, checking and drag start. It also supplies the position that should hold
 * focus.
 */
package com.selnevio.recordereditor.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

public interface NoteItemListener {
    void onKeyPressed(VoiceNoteItem.Type type, int keyCode, int pos);

    void onItemTextChanged(VoiceNoteItem item, int pos);

    int getFocusedPosition();

    void onItemFocusChanged(int pos, boolean focused);

    void onItemClick(View view, int pos);

    void onRemoveClick(int pos);

    void onItemSelected(int pos);

    void onItemCheckChanged(int pos, boolean isChecked);

    void onDragStart(RecyclerView.ViewHolder holder);
}
