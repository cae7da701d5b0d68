/*
 * A TextView that records the value passed to setEnabled and, when attached to a window,
 * re-applies an enabled state by toggling through the superclass. A disabled view is left alone on
 * attach.
 */
package com.elnoren.mobile.note.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ContentItemTextView extends TextView {

    /**
     * Starts false, so a view never enabled through setEnabled skips the toggle on attach.
     */
    private boolean interactive;

    public ContentItemTextView(Context context) {
        this(context, null);
    }

    public ContentItemTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    /**
     * Re-applies an enabled state by toggling it off and on once attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (!interactive) {
                return;
            }
            // Calling super rather than this.setEnabled keeps interactive from being overwritten
            // with false during the toggle.
            super.setEnabled(false);
            super.setEnabled(interactive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.interactive = enabled;
        super.setEnabled(enabled);
    }
}
