package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.KeyboardAwareActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the date range of a common log list: a start and an end day. Confirming opens the list
 * (ShareCommonLogListFragment2) for that range (startTime from the start of the first day,
 * endTime to the end of the last), with the extras this screen was given.
 */
public class CommLogCalanderSelectActivity extends KeyboardAwareActivity {

    private DatePicker startPicker;
    private DatePicker endPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView startLabel = new TextView(this);
        startLabel.setText("开始日期");
        root.addView(startLabel);
        startPicker = new DatePicker(this);
        root.addView(startPicker);
        TextView endLabel = new TextView(this);
        endLabel.setText("结束日期");
        root.addView(endLabel);
        endPicker = new DatePicker(this);
        root.addView(endPicker);
        Button okButton = new Button(this);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRange();
            }
        });
        root.addView(okButton);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }

    private void openRange() {
        Date start = dayOf(startPicker, false);
        Date end = dayOf(endPicker, true);
        if (end.before(start)) {
            // The days were picked the other way round.
            start = dayOf(endPicker, false);
            end = dayOf(startPicker, true);
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putSerializable("startTime", start);
        args.putSerializable("endTime", end);
        FragmentLauncher.start(this, ShareCommonLogListFragment2.class, args);
        finish();
    }

    static Date dayOf(DatePicker picker, boolean endOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        if (endOfDay) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MILLISECOND, -1);
        }
        return calendar.getTime();
    }
}
