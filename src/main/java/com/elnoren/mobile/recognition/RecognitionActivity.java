/*
 * Shows the text from the "receive_content" extra in a scrolling text view built in code. The text
 * is selectable so the user can copy parts of it.
 */
package com.elnoren.mobile.recognition;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the text recognised in a photo (extra "receive_content"), selectable for copying.
 */
public class RecognitionActivity extends Activity {

    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        contentView = new TextView(this);
        // Converts 16 dp to pixels; on a display of density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setTextIsSelectable(true);
        contentView.setText(getIntent().getStringExtra("receive_content"));
        scrollView.addView(contentView);
        setContentView(scrollView);
    }
}
