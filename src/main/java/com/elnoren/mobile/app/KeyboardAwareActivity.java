package com.elnoren.mobile.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity that tells subclasses when the soft keyboard opens and closes: the window's visible
 * height shrinking by more than a fifth of the root height counts as the keyboard being shown.
 */
public class KeyboardAwareActivity extends AppCompatActivity {

    private boolean keyboardShown = false;
    private final Rect visibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView().getRootView();
            root.getWindowVisibleDisplayFrame(visibleFrame);
            int rootHeight = root.getHeight();
            if (rootHeight == 0) {
                return;
            }
            boolean shown = rootHeight - visibleFrame.bottom > rootHeight / 5;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (shown) {
                    onKeyboardShown();
                } else {
                    onKeyboardHidden();
                }
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDestroy();
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Puts the keyboard away from the view that has the focus, if any.
     */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }

    /**
     * Starts the intent for a result. An intent whose component names a Fragment is opened in the
     * fragment container (ActivityLauncher), any other intent is started as it is.
     */
    public void launchIntentForResult(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component != null && isFragmentClass(component.getClassName())) {
            ActivityLauncher.launchFragmentForResult(this, intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    private static boolean isFragmentClass(String className) {
        try {
            return Fragment.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
