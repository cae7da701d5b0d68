package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * A text message shown large on a screen of its own ("MessageText"), with its emoticons; a tap closes it.
 */
public class ChatMessageBigTextActivity extends SwipeBackActivity {
    public static final String EXTRA_TEXT = "MessageText";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setText(text == null ? "" : SmileUtils.getSmiledText(this, text, true));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(textView);
    }
}
