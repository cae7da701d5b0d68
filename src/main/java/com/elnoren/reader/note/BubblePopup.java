package com.elnoren.reader.note;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A bubble over a note on the legacy reader's page: the note's menu or tag editor above the note,
 * with an arrow pointing down at it (below the note when there is no room above).
 */
public class BubblePopup {

    private final View parent;
    private final PopupWindow window;
    private final LinearLayout bubble;
    private final FrameLayout contentFrame;
    private final ImageView arrow;

    public BubblePopup(View parent, View content) {
        this.parent = parent;
        bubble = new LinearLayout(parent.getContext());
        bubble.setOrientation(LinearLayout.VERTICAL);
        contentFrame = new FrameLayout(parent.getContext());
        arrow = new ImageView(parent.getContext());
        bubble.addView(contentFrame);
        bubble.addView(arrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) arrow.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        window = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        setContent(content);
    }

    public void setContent(View content) {
        contentFrame.removeAllViews();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        contentFrame.addView(content);
    }

    public void setContentBackground(int resId) {
        contentFrame.setBackgroundResource(resId);
    }

    public void setArrowDrawable(int resId) {
        arrow.setImageResource(resId);
    }

    /** Shows the bubble over the anchor (a note layer or tag). */
    public void show(View anchor) {
        bubble.setVisibility(View.VISIBLE);
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0] + anchor.getWidth() / 2 - bubble.getMeasuredWidth() / 2;
        int y = at[1] - bubble.getMeasuredHeight();
        if (y < 0) {
            y = at[1] + anchor.getHeight();
        }
        if (window.isShowing()) {
            window.update(x, y, -1, -1);
        } else if (parent.getWindowToken() != null) {
            window.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }
    }

    /** Steps aside for a moment (the note stays chosen); show brings it back. */
    public void hide(View anchor) {
        bubble.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return window.isShowing() && bubble.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        window.dismiss();
    }
}
