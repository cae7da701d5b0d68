/*
 * Callbacks from page items to the reader screen: scroll, scale and tap events, requests for a
 * page's bitmap or notes, note selection, removal and change, item recycling, and two rect
 * getters.
 */
package com.elnoren.reader.pdz;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.note.shapes.NoteShape;

public interface PageActionListener {
    void onPageScrolled();

    void onPageScaleChanged(int position, float scale);

    void onPageTapped(MotionEvent e, int position);

    void onPageNeedBitmap(Result2<BookPageInfo> pageInfo, int position);

    Rect getViewRect();

    Rect getContentRect();

    void onNoteSelected(NoteShape note);

    void onNoteRemoved(NoteShape note);

    void onNoteChanged(NoteShape note);

    void onPageNeedNotes(Result2<BookPageInfo> pageInfo, int position);

    void onPageRecycled(Result2<BookPageInfo> pageInfo, int position);
}
