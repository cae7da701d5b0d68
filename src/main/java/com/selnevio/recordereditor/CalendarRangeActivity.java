/*
 * Lets the user pick a day range on a calendar and returns it to the caller as an activity result.
 * onCreate builds a bar of three clickable labels above a calendar set to range mode. Each label
 * has a static listener that holds the activity and ends it with a different result. OK reads the
 * calendar's selection and formats its first and last entries with formatDate. Clear answers with
 * both keys set to empty strings. Back finishes without setting a result, so the caller sees the
 * default canceled result.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date range for a search filter: the calendar selects a range; OK returns its first and
 * last day as "startTime" and "endTime" (OkClickListener), clear returns both empty
 * (ClearClickListener), cancel returns nothing (BackClickListener).
 */
public class CalendarRangeActivity extends Activity {

    /**
     * Package-private so the static listener classes, which hold only the activity, can read the
     * selection.
     */
    MaterialCalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(button(R.string.back, new BackClickListener(this)));
        bar.addView(button(R.string.calendar_range_clear, new ClearClickListener(this)));
        bar.addView(button(R.string.calendar_range_ok, new OkClickListener(this)));
        root.addView(bar);
        calendarView = new MaterialCalendarView(this);
        // Range mode makes a second tapped day select every day in between, so the list OK reads
        // can hold more than one date.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        root.addView(calendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * These are plain clickable TextView labels, not buttons, and the text is given as a string
     * resource id.
     */
    private TextView button(int text, android.view.View.OnClickListener listener) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setOnClickListener(listener);
        return view;
    }

    /** The day as "yyyy-MM-dd". */
    String formatDate(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the caller always gets
        // the same numeric shape.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    @NBSInstrumented
    static class OkClickListener
        implements View.OnClickListener
    {
        final CalendarRangeActivity activity;

        OkClickListener(CalendarRangeActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            Intent intent = new Intent();
            // With nothing selected the result is still OK, but it carries no extras at all,
            // unlike clear, whose keys are present and empty.
            if (this.activity.calendarView.getSelectedDates().size() > 0)
            {
                CalendarRangeActivity rangeActivity = this.activity;
                intent.putExtra("startTime", rangeActivity.formatDate(rangeActivity.calendarView.getSelectedDates().get(0).getDate()));
                rangeActivity = this.activity;
                // Element 0 becomes the start and the last element becomes the end, so a single
                // picked day gives the same value for both keys.
                intent.putExtra("endTime", rangeActivity.formatDate(rangeActivity.calendarView.getSelectedDates().get(this.activity.calendarView.getSelectedDates().size() - 1).getDate()));
            }
            this.activity.setResult(RESULT_OK, intent);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class BackClickListener
        implements View.OnClickListener
    {
        final CalendarRangeActivity activity;

        BackClickListener(CalendarRangeActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // There is no setResult here, so the caller receives the canceled default and no
            // range.
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ClearClickListener
        implements View.OnClickListener
    {
        final CalendarRangeActivity activity;

        ClearClickListener(CalendarRangeActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            Intent intent = new Intent();
            // Empty strings, rather than absent extras, tell the caller that the range was
            // cleared.
            intent.putExtra("startTime", "");
            intent.putExtra("endTime", "");
            this.activity.setResult(RESULT_OK, intent);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
