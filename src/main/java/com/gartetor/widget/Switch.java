/*
 * Gives the platform android.widget.Switch an app-package name with no added behaviour; each
 * constructor passes its arguments unchanged to the matching platform constructor.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch; a plain {@link android.widget.Switch}.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
