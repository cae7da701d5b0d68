package com.selnevio.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens (with its height) or closes (with the height it
 * had), judged from how much of the activity's window its content no longer covers. A change
 * smaller than a fifth of the screen counts as no keyboard.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardOpened(int keyboardHeight);

        void onKeyboardClosed(int oldKeyboardHeight);
    }

    private final View rootView;
    private final KeyboardListener listener;
    private int keyboardHeight;
    private boolean open;

    public KeyboardVisibilityListener(Activity activity, KeyboardListener listener) {
        this.rootView = activity.getWindow().getDecorView();
        this.listener = listener;
    }

    /** Starts watching the window's layout. */
    public void attach() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /** Stops watching. */
    public void detach() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int covered = screenHeight - visible.bottom;
        if (covered > screenHeight / 5) {
            if (!open || covered != keyboardHeight) {
                open = true;
                keyboardHeight = covered;
                listener.onKeyboardOpened(covered);
            }
        } else if (open) {
            open = false;
            listener.onKeyboardClosed(keyboardHeight);
        }
    }
}
