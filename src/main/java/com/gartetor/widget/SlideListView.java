/*
 * Gives SwipeListView a second class name; each constructor hands its arguments to the matching
 * SwipeListView constructor.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SwipeListView under the name some layouts use.
 */
public class SlideListView extends SwipeListView {

    /**
     * SwipeListView then fills in null attributes and the default list view style.
     */
    public SlideListView(Context context) {
        super(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
