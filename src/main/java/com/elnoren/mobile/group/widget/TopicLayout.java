package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical container of a topic's content in the note and dynamic layouts (R.id.myLayout);
 * callers only find it, show it and hide it.
 */
public class TopicLayout extends LinearLayout {

    public TopicLayout(Context context) {
        super(context);
    }

    public TopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
