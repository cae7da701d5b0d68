/*
 * Declares a note provider that takes the view size, can sync, and loads one page's notes as
 * observable Result2 data.
 */
package com.elnoren.reader.pdz.loader;

import android.arch.lifecycle.LiveData;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Result2;

public interface NoteSource {
    void setViewSize(int width, int height);

    void sync();

    LiveData<Result2<BookPageInfo>> loadPageNotes(final BookPageInfo bookPage, Book book);
}
