package com.elnoren.library.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Keeps a floating window (added to a WindowManager) above the soft keyboard: while the visible
 * display frame ends above the window's bottom, the window is lifted to sit on the frame's bottom;
 * when the keyboard goes, it returns to where it was. reset() forgets that place, e.g. after the
 * user dragged the window.
 */
public class KeyboardAdjuster {

    private final WindowManager windowManager;
    private final View view;
    private final Rect frame = new Rect();
    private int originalY = Integer.MIN_VALUE;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjust();
        }
    };

    public KeyboardAdjuster(WindowManager windowManager, View view) {
        this.windowManager = windowManager;
        this.view = view;
    }

    public void attach() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detach() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void reset() {
        originalY = Integer.MIN_VALUE;
    }

    private void adjust() {
        if (!(view.getLayoutParams() instanceof WindowManager.LayoutParams) || view.getWindowToken() == null) {
            return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        view.getWindowVisibleDisplayFrame(frame);
        int bottom = params.y + view.getHeight();
        if (bottom > frame.bottom && frame.bottom > 0) {
            if (originalY == Integer.MIN_VALUE) {
                originalY = params.y;
            }
            params.y = Math.max(0, frame.bottom - view.getHeight());
            windowManager.updateViewLayout(view, params);
        } else if (originalY != Integer.MIN_VALUE && originalY + view.getHeight() <= frame.bottom) {
            params.y = originalY;
            originalY = Integer.MIN_VALUE;
            windowManager.updateViewLayout(view, params);
        }
    }
}
