/*
 * OFFSETS and LABELS are parallel arrays: row i shows LABELS[i] and stands for OFFSETS[i], so both
 * arrays must keep the same length and order. Tapping a row stores its offset, reports it to the
 * listener and dismisses the dialog. setRemindOffset may be called before or after the dialog is
 * shown. checkCurrent runs at both points and does nothing until the list view exists.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;

/**
 * Chooses how long before a to-do's time its reminder rings: none, on time, 5 or 30 minutes, 1
 * hour, 1 or 2 days (the offsets ScheduleCalendarDialog shows). The current choice is checked.
 */
public class ScheduleRemindDialog extends Dialog {

    public interface OnRemindChosenListener {
        /** remindOffset in milliseconds; -1 (with hasRemind false) for no reminder. */
        void onRemindChosen(boolean hasRemind, long remindOffset);
    }

    /**
     * All values are in milliseconds. For example, 30 minutes is 1000 × 60 × 30 = 1,800,000 and 2
     * days is 172,800,000. The -1 at index 0 stands for no reminder.
     */
    private static final long[] OFFSETS = {-1, 0, 1000L * 60 * 5, 1000L * 60 * 30, 1000L * 60 * 60,
            1000L * 60 * 60 * 24, 1000L * 60 * 60 * 48};

    /**
     * Index 0 is the entry that pairs with -1, the no-reminder choice.
     */
    private static final int[] LABELS = {R.string.schedule_set_reminder, R.string.schedule_remind_zhunshi,
            R.string.schedule_remind_5_min_advance, R.string.schedule_remind_30_min_advance,
            R.string.schedule_remind_1_hour_advance, R.string.schedule_remind_1_day_advance,
            R.string.schedule_remind_2_day_advance};

    private OnRemindChosenListener listener;
    /**
     * Starts at -1, so without a call to setRemindOffset the first row is the checked one.
     */
    private long remindOffset = -1;
    private ListView listView;

    public ScheduleRemindDialog(Context context) {
        super(context);
    }

    public void setListener(OnRemindChosenListener listener) {
        this.listener = listener;
    }

    /**
     * Before the dialog is shown, listView is still null and the check waits until onCreate.
     */
    public void setRemindOffset(long remindOffset) {
        this.remindOffset = remindOffset;
        checkCurrent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getContext().getString(LABELS[i]);
        }
        listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is also the index into OFFSETS, because the adapter was built
                // from LABELS in the same order.
                remindOffset = OFFSETS[position];
                if (listener != null) {
                    // hasRemind is false only for row 0.
                    listener.onRemindChosen(remindOffset != -1, remindOffset);
                }
                dismiss();
            }
        });
        setContentView(listView);
        checkCurrent();
    }

    /**
     * A value that matches no offset, such as 10 minutes (600,000), leaves no row checked.
     */
    private void checkCurrent() {
        if (listView == null) {
            return;
        }
        for (int i = 0; i < OFFSETS.length; i++) {
            if (OFFSETS[i] == remindOffset) {
                // The offsets are all different, so at most one row matches. Single-choice mode
                // clears any earlier check.
                listView.setItemChecked(i, true);
            }
        }
    }
}
