/*
 * Adapts a mixed list of Parcelable items for a ListView, drawing ShareNoteBook entries as
 * NoteBookItem rows and every other entry as a ShareNoteItemView bound to a NoteInfo.
 * getItemViewType decides the row kind, and getView reuses or creates the widget, then binds the
 * item with the stored fromNoteBook flag and note listener. The setters only store values, so
 * callers must refresh the list themselves.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ShareNoteListAdapter extends BaseAdapter {
    private List<Parcelable> items;
    private boolean fromNoteBook = false;
    private String uid = AccountManager.getInstance().getCurrentAccount().getUid();
    private ShareNoteItemView.NoteItemListener contentItemListener;//笔记内容监听

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested before setItems has run.
        return items == null ? 0 : items.size();
    }
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    public Parcelable getItemAt(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast without a class check, which relies on the ListView only passing
        // back views created for the same view type.
        if (getItemViewType(position) == ViewType.NOTE_BOOK.ordinal()) {
            if (convertView == null) {
                convertView = new NoteBookItem(parent.getContext());
            }
            NoteBookItem noteBookItem = (NoteBookItem) convertView;
            // The divider line is hidden on every bind, for new rows and recycled ones alike.
            noteBookItem.lineView.setVisibility(View.GONE);
            ShareNoteBook book = (ShareNoteBook) getItemAt(position);
            noteBookItem.setNoteBook(book);
        } else {
            if (convertView == null) {
                convertView = new ShareNoteItemView(parent.getContext());
            }
            ShareNoteItemView generalKnowledgeView = (ShareNoteItemView) convertView;
            generalKnowledgeView.setFromNoteBook(fromNoteBook);
            // Any item that is not a ShareNoteBook must be a NoteInfo, or this cast fails.
            generalKnowledgeView.setNoteInfo((NoteInfo) getItemAt(position));
            generalKnowledgeView.setContentItemListener(contentItemListener);
        }
        return convertView;
    }



    public ShareNoteListAdapter(Context context) {
    }

    public void setContentItemListener(ShareNoteItemView.NoteItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromNoteBook(boolean enable){
        this.fromNoteBook = enable;
    }
    @Override
    public int getViewTypeCount() {
        // Two types, matching the ordinals 0 and 1 that getItemViewType returns.
        return ViewType.values().length;
    }
    @Override
    public int getItemViewType(int position) {
        Parcelable item = getItemAt(position);
        if (item instanceof ShareNoteBook) {
            return ViewType.NOTE_BOOK.ordinal();
        } else {
            return ViewType.NOTE_INFO.ordinal();
        }
    }

    private enum ViewType
    {
        NOTE_BOOK, NOTE_INFO;
    }
}
