package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row root that a sliding list (SlideExpandableListView) scrolls sideways to show the row's
 * actions; sliding can be turned off per row.
 */
public class SlideView extends FrameLayout {

    private boolean slideEnabled = true;

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isSlideEnabled() {
        return slideEnabled;
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    /** Puts the row back where it was before it slid. */
    public void reset() {
        scrollTo(0, 0);
    }
}
