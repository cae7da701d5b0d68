/*
 * Infers soft keyboard state from the window: the root view's height minus the visible display
 * frame's height is the hidden height, and more than 100dp hidden counts as the keyboard being up.
 * observeKeyboard reports changes of that state from a global layout listener, removed when the
 * listener returns true or on the activity's onDestroyed callback; isKeyboardVisible and
 * getKeyboardHeight take the same measurement once. Showing and hiding go through
 * InputMethodManager from the view's application context.
 */
package com.elnoren.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.library.app.ActivityFilterCallbacks;
import com.elnoren.library.util.DensityUtil;

public class KeyboardUtils {

    /**
     * Delays in milliseconds for showKeyboardAfter; showKeyboardOptionalDelay uses LONG_DELAY.
     */
    public static final int SHORT_DELAY = 100;
    public static final int LONG_DELAY = 200;

    public interface KeyboardListener {

        /**
         * Return true to stop observing after this call.
         */
        boolean onKeyboardChanged(Activity activity, boolean popup, int visibleHeight);
    }

    public static void observeKeyboard(final Activity activity, final KeyboardListener listener) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        final View contentView = root.getChildAt(0);
        // With no child in the content frame there is nothing to measure, so no listener is added.
        if (contentView == null) {
            return;
        }
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private final int threshold = DensityUtil.dp2px(activity, 100.0f);

            // Starts false, so a hidden keyboard at the first layout is never reported; only a
            // change to visible triggers the first callback.
            private boolean lastVisible;

            private Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                // E.g. root height 2000 and visible frame 1200 give 800 hidden, above the
                // threshold, so visible.
                int rootInvisibleHeight = contentView.getRootView().getHeight() - visibleFrame.height();// 窗口不可见高度
                boolean visible = rootInvisibleHeight > threshold;
                // Layout passes that don't flip the state are ignored, so the listener hears each
                // change once.
                if (visible == lastVisible) {
                    return;
                }
                lastVisible = visible;
                if (listener.onKeyboardChanged(activity, visible, rootInvisibleHeight)) {
                    ViewTreeObserver observer = contentView.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The onDestroyed override removes the layout listener so it does not outlive the activity
        // even if the callback never returned true.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityFilterCallbacks(activity) {
            @Override
            protected void onDestroyed(Activity activity) {
                ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
                viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
            }
        });
    }

    public static boolean isKeyboardVisible(Activity activity) {
        final int threshold = DensityUtil.dp2px(activity, 100.0f);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View contentView = root.getChildAt(0);
        Rect visibleFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootInvisibleHeight = contentView.getRootView().getHeight() - visibleFrame.height();// 窗口不可见高度
        return rootInvisibleHeight > threshold;
    }

    public static boolean hideKeyboard(View view) {
        // Returns false for a null view, otherwise whatever hideSoftInputFromWindow reports.
        if (view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(final View view) {
        showKeyboardAfter(view, 0);
    }

    public static void showKeyboardOptionalDelay(View view, boolean needDelay) {
        showKeyboardAfter(view, needDelay ? LONG_DELAY : 0);
    }

    public static void showKeyboardAfter(final View view, int delayMillis) {
        if (view == null) {
            return;
        }
        // If the view cannot take focus, the keyboard is not requested at all.
        if (!view.requestFocus()) {
            return;
        }
        if (delayMillis > 0) {
            // The delayed request swallows any exception, while the immediate path lets it
            // propagate.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((InputMethodManager) view.getContext().getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                    }
                }
            }, delayMillis);
        } else {
            ((InputMethodManager) view.getContext().getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static int getKeyboardHeight(Activity activity) {
        // Below the threshold this returns 0 even if some height is hidden; otherwise it measures
        // again and returns the whole hidden height.
        if (!isKeyboardVisible(activity)) {
            return 0;
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View contentView = root.getChildAt(0);
        Rect visibleFrame = new Rect();

        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootInvisibleHeight = contentView.getRootView().getHeight() - visibleFrame.height();// 窗口不可见高度
        return rootInvisibleHeight;
    }
}
