package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date range for a search filter: the calendar selects a range; OK returns its first and
 * last day as "startTime" and "endTime" (CalendarRangeActivityClosure), clear returns both empty
 * (CalendarRangeActivityClosure3), cancel returns nothing (CalendarRangeActivityClosure2).
 */
public class CalendarRangeActivity extends Activity {

    MaterialCalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(button(R.string.back, new CalendarRangeActivityClosure2(this)));
        bar.addView(button(R.string.calendar_range_clear, new CalendarRangeActivityClosure3(this)));
        bar.addView(button(R.string.calendar_range_ok, new CalendarRangeActivityClosure(this)));
        root.addView(bar);
        calendarView = new MaterialCalendarView(this);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        root.addView(calendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private TextView button(int text, android.view.View.OnClickListener listener) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setOnClickListener(listener);
        return view;
    }

    /** The day as "yyyy-MM-dd". */
    String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
