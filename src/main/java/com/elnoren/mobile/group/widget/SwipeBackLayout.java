package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe-to-close frame of the group screens: the common SwipeBackLayout under the names these
 * screens use. Sliding can be forbidden; a swipe starts at the screen edge.
 */
public class SwipeBackLayout extends com.gartetor.widget.SwipeBackLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeBackListener(final SwipeBackListener listener) {
        setOnSwipeBackListener(new OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                if (listener != null) {
                    listener.onSwipeBack();
                }
            }
        });
    }

    public void setForbidSlide(boolean forbidden) {
        setEnableGesture(!forbidden);
    }

    /**
     * Whether a swipe must start at the edge; the common layout always starts at the left edge.
     */
    public void setScreenEdge(boolean screenEdge) {
        setEdgeOrientation(EDGE_LEFT);
    }
}
