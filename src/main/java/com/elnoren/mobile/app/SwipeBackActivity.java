/*
 * Activity whose setContentView(int) wraps the inflated layout in a SwipeBackLayout. It wires the
 * layout's gesture check to canSwipeBack and a completed swipe to onBackPressed. Subclasses
 * override canSwipeBack, which returns false here. The other setters use that layout, so
 * setContentView(int) must be called first.
 */
package com.elnoren.mobile.app;

import android.view.LayoutInflater;
import android.view.View;

import com.gartetor.widget.SwipeBackLayout;

public class SwipeBackActivity extends KeyboardAwareActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent because wrap places the view inside the swipe layout.
        View child = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.init();
        swipeBackLayout.setOnGestureCallback(new SwipeBackLayout.OnGestureCallback() {
            @Override
            public boolean canSwipeBack() {
                return SwipeBackActivity.this.canSwipeBack();
            }
        });
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                SwipeBackActivity.this.onBackPressed();
            }
        });
        // Calls the View overload of setContentView, so this override is not entered again.
        setContentView(swipeBackLayout.wrap(child));
    }

    /**
     * Returns null until setContentView(int) has run.
     */
    public SwipeBackLayout getContentView() {
        return swipeBackLayout;
    }

    public void setGestureEnabled(boolean enabled) {
        swipeBackLayout.setEnableGesture(enabled);
    }

    public void setEdgeOrientation(int edgeOrientation) {
        swipeBackLayout.setEdgeOrientation(edgeOrientation);
    }

    public boolean canSwipeBack() {
        return false;
    }
}
