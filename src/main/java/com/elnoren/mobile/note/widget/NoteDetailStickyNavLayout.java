package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The note detail's vertical frame of header, sticky tab bar and reply list: the header scrolls
 * away first and the tab bar then stays on top. isAtTop says the header is fully shown.
 */
public class NoteDetailStickyNavLayout extends LinearLayout {

    public NoteDetailStickyNavLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NoteDetailStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isAtTop() {
        return getScrollY() <= 0;
    }
}
