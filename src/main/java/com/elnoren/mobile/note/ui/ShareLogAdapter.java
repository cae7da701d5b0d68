/*
 * Feeds a list view from a list the screen hands in: getCount and getItem read that list, and
 * getView reuses or builds a ShareCommomLogItemView, gives it the shared listener and binds it to
 * the note at that position. setItems stores the caller's list itself and does not notify, so the
 * screen must call notifyDataSetChanged after setting or changing it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ShareCommomLogItemView;

import java.util.List;

/**
 * Adapter of the "common log" lists: one ShareCommomLogItemView row per note, its praise, reply,
 * share and more taps going to the screen's listener.
 */
public class ShareLogAdapter extends BaseAdapter {

    private final Context context;
    private List<Parcelable> items;
    private ContentItemListener contentItemListener;

    public ShareLogAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    @Override
    public int getCount() {
        // With no list set the adapter reports zero rows, so the list asks for no rows before
        // setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareCommomLogItemView itemView;
        // A recycled view is reused only when it is already an item view; anything else gets a new
        // one.
        if (convertView instanceof ShareCommomLogItemView) {
            itemView = (ShareCommomLogItemView) convertView;
        } else {
            itemView = new ShareCommomLogItemView(context);
        }
        // Set on every bind, so a recycled row follows the current listener even if it changed
        // after the row was made.
        itemView.setContentItemListener(contentItemListener);
        Object item = getItem(position);
        // Only NoteInfo items are bound to the row.
        if (item instanceof NoteInfo) {
            itemView.setNoteInfo((NoteInfo) item);
        }
        return itemView;
    }
}
