package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Explains the voice-note editor's gestures; the close button ends the screen without a result
 * (GestureHelpActivityClosure).
 */
public class GestureHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView help = new TextView(this);
        help.setText(R.string.gesture_help);
        root.addView(help);
        TextView close = new TextView(this);
        close.setText(R.string.back);
        close.setOnClickListener(new GestureHelpActivityClosure(this));
        root.addView(close);
        setContentView(root);
    }
}
