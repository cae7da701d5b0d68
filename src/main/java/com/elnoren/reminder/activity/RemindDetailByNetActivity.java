/*
 * Builds a two-line screen in code: the event time on top, left empty unless the happenTime extra
 * is a Long, and the text below it. Nothing is read from or written to storage.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reminder.data.ReminderConstants;

import java.util.Date;

/**
 * Shows a reminder that is not stored on this device, from the values RemindUtils.openDetail
 * passes: "remindeContent" (the reminder's text), "happenTime" and "creatTime" (Long extras).
 */
public class RemindDetailByNetActivity extends Activity {

    /**
     * Only these two extras are read; a creatTime extra is not.
     */
    public static final String EXTRA_CONTENT = "remindeContent";
    public static final String EXTRA_HAPPEN_TIME = "happenTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // Reading it as a Serializable means a missing extra, or one of another type, gives no
        // time instead of failing; only a Long is formatted.
        Object happenTime = getIntent().getSerializableExtra(EXTRA_HAPPEN_TIME);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView timeView = new TextView(this);
        if (happenTime instanceof Long) {
            timeView.setText(ReminderConstants.dateTimeFormat.format(new Date((Long) happenTime)));
        }
        root.addView(timeView, matchWidth());

        TextView contentView = new TextView(this);
        // A null content leaves the line empty.
        contentView.setText(content);
        root.addView(contentView, matchWidth());
        setContentView(root);
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
