package com.elnoren.reader;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown over an anchor view: below it (MODE_DROP_DOWN) or at the top of its window
 * (MODE_TOP), moved down by an offset, with a chosen animation.
 */
public class QaWindow extends PopupWindow {

    public static final int MODE_DROP_DOWN = 0;
    public static final int MODE_TOP = 1;

    private final View anchor;
    private int mode = MODE_DROP_DOWN;
    private int offsetY;

    public QaWindow(View anchor, View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        setOutsideTouchable(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setAnimStyle(int animStyle) {
        setAnimationStyle(animStyle);
    }

    /** The height of the anchor's window (the screen's while the anchor is not attached). */
    public int getWindowHeight() {
        View root = anchor == null ? null : anchor.getRootView();
        if (root != null && root.getHeight() > 0) {
            return root.getHeight();
        }
        return getContentView().getResources().getDisplayMetrics().heightPixels;
    }

    public void show() {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (mode == MODE_TOP) {
            showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);
        } else {
            showAsDropDown(anchor, 0, offsetY);
        }
    }
}
