/* Stand-in for FingerPanGroup, the fork class of the zoomable image view's package (no registry serves it): a frame
 * whose content follows a vertical one-finger drag; it tells its listener the offset and the alpha that goes with it,
 * and puts the content back when the finger lifts. */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FingerPanGroup extends FrameLayout {

    public interface onAlphaChangedListener {
        void onAlphaChanged(float alpha);

        void onTranslationYChanged(float translationY);
    }

    private onAlphaChangedListener listener;
    private float downY;
    private boolean dragging;

    public FingerPanGroup(Context context) {
        super(context);
    }

    public FingerPanGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerPanGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAlphaChangeListener(onAlphaChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = Math.abs(ev.getRawY() - downY) > 50;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                move(content, event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                move(content, 0);
                return true;
            default:
                return true;
        }
    }

    private void move(View content, float dy) {
        if (content != null) {
            content.setTranslationY(dy);
        }
        float alpha = getHeight() > 0 ? Math.max(0f, 1f - Math.abs(dy) / getHeight()) : 1f;
        if (listener != null) {
            listener.onTranslationYChanged(dy);
            listener.onAlphaChanged(alpha);
        }
    }
}
