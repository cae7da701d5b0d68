package com.elnoren.reader.epub;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The bookmark tab of the reader's navigation panel: a vertical list; the reader gives it the
 * adapter of the book's bookmarks (BookMarkAdapter).
 */
public class BookmarkView extends RecyclerView {

    public BookmarkView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
