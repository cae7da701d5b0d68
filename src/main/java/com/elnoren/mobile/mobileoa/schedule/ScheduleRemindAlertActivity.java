/*
 * Builds its screen in code from the ScheduleInfo passed in the intent, and closes at once if
 * there is none. The title always shows, while the time and content lines show only when set. The
 * OK button makes the same ScheduleReminder.updateDoneState call that ScheduleFragment makes for a
 * tick, and then closes. The cancel button only closes and leaves the to-do unchanged.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The reminder of one to-do (extra "scheduleInfo"): its title and time, with a button that marks
 * it done and one that closes the reminder.
 */
public class ScheduleRemindAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt through ScheduleInfo.CREATOR; the result is null when the extra is absent.
        final ScheduleInfo info = getIntent().getParcelableExtra("scheduleInfo");
        if (info == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(info.getTitle());
        layout.addView(title);
        // A happen time of 0 means no time was set, so the time line is left out.
        if (info.getHappentime() != 0) {
            TextView time = new TextView(this);
            time.setText(ScheduleTimeParser.formatListTime(this, info.getHappentime()));
            layout.addView(time);
        }
        // TextUtils.isEmpty treats null and "" alike, so either one leaves out the content line.
        if (!TextUtils.isEmpty(info.getContent())) {
            TextView content = new TextView(this);
            content.setText(info.getContent());
            layout.addView(content);
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 marks the to-do done.
                ScheduleReminder.create(ScheduleRemindAlertActivity.this).updateDoneState(info, 1);
                finish();
            }
        });
        layout.addView(done);
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }
}
