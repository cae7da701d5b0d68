package com.elnoren.mobile.note.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The full-screen popup that holds the note forwarding panel.
 */
public class PopupContainer extends PopupWindow {

    public PopupContainer(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
