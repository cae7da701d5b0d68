/*
 * A ProgressBar that always starts indeterminate and uses the theme's default progress bar style
 * unless a caller passes its own.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round, indeterminate loading spinner used in layouts while content loads.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        // Passing progressBarStyle gives the platform's circular spinner as the default style
        // attribute.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
