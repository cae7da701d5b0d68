/*
 * Extends ListView only to log draw, layout, selection and scroll calls under the tag
 * "CreateNoteFragmentNew"; otherwise each override calls through to ListView unchanged. The
 * keyboard flag set by setKyebordShow affects no behaviour and only shows up in the
 * setSelectionFromTop log line.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class NoteListView extends ListView {
    private boolean kyeboardShown = false;
    private Handler handler = new Handler();

    public NoteListView(Context context) {
        super(context);
    }

    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("CreateNoteFragmentNew", "onDraw");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.i("CreateNoteFragmentNew", "onLayout");

    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        Log.i("CreateNoteFragmentNew", "setSelection,position=" + position);
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        // Logs before calling super, unlike the other overrides, so this line comes before any
        // layout work that the selection triggers.
        Log.i("CreateNoteFragmentNew", "setSelectionFromTop,position=" + position + ",y=" + y + ",isKyebordShow=" + kyeboardShown);
        super.setSelectionFromTop(position, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        Log.i("CreateNoteFragmentNew", "scrollTo,x=" + x + ",y=" + y);

    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        Log.i("CreateNoteFragmentNew", "scrollBy,x=" + x + ",y=" + y);
    }

    @Override
    public void scrollListBy(int y) {
        // The message reads "scrollBy", the same text scrollBy logs, so the y-only form tells
        // these two apart in the log.
        super.scrollListBy(y);
        Log.i("CreateNoteFragmentNew", "scrollBy,y=" + y);
    }

    public void setKyebordShow(boolean kyeboardShown) {
        this.kyeboardShown = kyeboardShown;

    }
}
