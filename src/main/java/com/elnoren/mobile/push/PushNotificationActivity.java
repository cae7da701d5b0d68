/*
 * Displays a push notification's title above its text in a vertical layout built in code rather
 * than from a layout resource. Both strings come from the extras of the intent that started this
 * screen.
 */
package com.elnoren.mobile.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a push notification's title and text (extras "title" and "message").
 */
public class PushNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // A missing extra gives null, which leaves the view empty instead of failing.
        title.setText(getIntent().getStringExtra("title"));
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("message"));
        content.addView(title);
        content.addView(message);
        setContentView(content);
    }
}
