package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A count in a red circle (unread messages and the like): white centred text on a round red background.
 */
public class RedCircleTipView extends TextView {

    public RedCircleTipView(Context context) {
        super(context);
        init();
    }

    public RedCircleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RedCircleTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        setBackgroundDrawable(circle);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /** Keeps the circle round: the view is never narrower than it is high. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }
}
