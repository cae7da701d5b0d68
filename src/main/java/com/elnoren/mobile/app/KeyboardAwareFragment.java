package com.elnoren.mobile.app;

import android.os.Bundle;
import android.view.View;

/**
 * Search fragment that tells subclasses when the soft keyboard opens and closes: the fragment's
 * view losing more than a fifth of the screen height at its bottom counts as the keyboard shown,
 * and keyboardHeight keeps that loss.
 */
public class KeyboardAwareFragment extends BaseSearchFragment implements View.OnLayoutChangeListener {

    protected int keyboardHeight = 0;
    private int keyboardThreshold = 0;
    private boolean keyboardVisible = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        keyboardThreshold = getResources().getDisplayMetrics().heightPixels / 5;
        if (getView() != null) {
            getView().addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            getView().removeOnLayoutChangeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom == 0 || bottom == 0) {
            return;
        }
        if (oldBottom - bottom > keyboardThreshold) {
            keyboardHeight = oldBottom - bottom;
            keyboardVisible = true;
            onKeyboardShown();
        } else if (bottom - oldBottom > keyboardThreshold) {
            keyboardVisible = false;
            onKeyboardHidden();
        }
    }

    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public boolean isKeyboardShown() {
        return keyboardVisible;
    }

    public boolean isKeyboardShowing() {
        return keyboardVisible;
    }
}
