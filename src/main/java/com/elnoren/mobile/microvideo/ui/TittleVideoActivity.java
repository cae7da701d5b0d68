/*
 * Sets the window title and fills the screen with one TextView of the same text, built in code
 * without a layout resource.
 */
package com.elnoren.mobile.microvideo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The micro-video app of the resource home.
 */
public class TittleVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("微视频");
        TextView titleView = new TextView(this);
        titleView.setText("微视频");
        setContentView(titleView);
    }
}
