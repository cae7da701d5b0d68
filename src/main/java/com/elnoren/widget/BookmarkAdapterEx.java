/*
 * Feeds a ListView with one row per bookmark of a book, read from BookMarkDao by book id in the
 * constructor and again in refresh. Each row shows the title and page number, plus a delete button
 * that is visible only while isEditable. Pressing that button deletes the bookmark from the store
 * and reloads the list.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.dao.BookMarkDao;

import java.util.List;

/**
 * The legacy reader's bookmark rows (BookmarkPopupWindow): the book's titled bookmarks from the
 * bookmark store; in edit mode each row offers its own removal.
 */
public class BookmarkAdapterEx extends BaseAdapter {

    private final Context context;
    private final BookMarkDao bookmarkMgr;
    private final String bookId;
    public List<BookMarkDao.Bookmark> mBookmarkList;
    /**
     * Read only while a row is bound, so a change shows once the rows are bound again, for example
     * after notifyDataSetChanged.
     */
    public boolean isEditable;

    public BookmarkAdapterEx(Context context, BookMarkDao bookmarkMgr, String bookId) {
        this.context = context;
        this.bookmarkMgr = bookmarkMgr;
        this.bookId = bookId;
        mBookmarkList = bookmarkMgr.queryBookmarks(bookId);
    }

    /** Reads the book's bookmarks again. */
    public void refresh() {
        mBookmarkList = bookmarkMgr.queryBookmarks(bookId);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list from the store is shown as empty.
        return mBookmarkList == null ? 0 : mBookmarkList.size();
    }

    @Override
    public BookMarkDao.Bookmark getItem(int position) {
        return mBookmarkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mBookmarkList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // Recycled rows keep their three children in this order, which the bindings below reach by
        // index 0, 1 and 2; the first child takes the spare width.
        if (row == null) {
            row = new LinearLayout(context);
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
            row.addView(new Button(context));
        }
        final BookMarkDao.Bookmark bookmark = mBookmarkList.get(position);
        ((TextView) row.getChildAt(0)).setText(bookmark.getTitle());
        ((TextView) row.getChildAt(1)).setText(String.valueOf(bookmark.getPageNo()));
        Button delete = (Button) row.getChildAt(2);
        delete.setText(com.elnoren.reader.R.string.delete);
        delete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, so a recycled row deletes the bookmark it shows now,
        // not the one it showed before.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting by id and then querying again keeps the list in step with the store
                // instead of removing the item only locally.
                bookmarkMgr.deleteBookmark(bookmark.id);
                refresh();
            }
        });
        return row;
    }
}
