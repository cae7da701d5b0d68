package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One to-do: the one saved under extra "scheduleID" (its local id), or the one carried in the
 * bundle under "cardInfo" (typeFrom -2, from a chat card), or a new one holding the attachment
 * content "attContent" (typeFrom 1). Shows its title, time, label and content.
 */
public class ScheduleDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScheduleInfo info = null;
        int typeFrom = getIntent().getIntExtra("typeFrom", 0);
        if (typeFrom == -2) {
            info = getIntent().getParcelableExtra("cardInfo");
        } else if (getIntent().hasExtra("scheduleID")) {
            info = ScheduleDao.getInstance(this).getScheduleById(getIntent().getIntExtra("scheduleID", -1));
        }
        if (info == null) {
            info = new ScheduleInfo();
            info.setAttContent(getIntent().getStringExtra("attContent"));
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addLine(layout, info.getTitle());
        if (info.getHappentime() != 0) {
            addLine(layout, ScheduleTimeParser.formatListTime(this, info.getHappentime()));
        }
        addLine(layout, info.getLable());
        addLine(layout, info.getContent());
        addLine(layout, info.getAttContent());
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(this);
        view.setText(text);
        layout.addView(view);
    }
}
