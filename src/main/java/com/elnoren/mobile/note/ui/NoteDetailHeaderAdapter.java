package com.elnoren.mobile.note.ui;

import android.os.Parcelable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.adapter.BaseItemProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.widget.NoteBodyTopItem;
import com.elnoren.mobile.note.widget.ViewNoteBody;

/**
 * The first header row of the note detail list (a NoteDetailHeader numbered 0): the note's title,
 * author, time, read count, praise and edit/delete, drawn by a NoteBodyTopItem.
 */
public class NoteDetailHeaderAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    private ViewNoteBody.NoteBodyListener listener;
    private boolean showOpenState;
    private int viewMode;

    @Override
    public int viewType() {
        return NoteDetailAdapter.TYPE_HEADER_FIRST;
    }

    @Override
    public int layout() {
        return R.layout.item_note_detail_header;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable data, int position) {
        NoteBodyTopItem topItem = (NoteBodyTopItem) holder.itemView.findViewById(R.id.noteBodyTopItem);
        topItem.setNoteBodyListener(listener);
        topItem.setShowSign(showOpenState);
        topItem.setFrom(viewMode);
        topItem.setData(((NoteDetailHeader) data).getmNote());
    }

    public void setListener(ViewNoteBody.NoteBodyListener listener) {
        this.listener = listener;
    }

    /** Whether the note's signs (private, shared...) show. */
    public void setShowOpenState(boolean showOpenState) {
        this.showOpenState = showOpenState;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }
}
