/*
 * Builds its form in code: a text field, a button that shows the chosen time and opens a date
 * picker followed by a time picker, a notify checkbox that starts checked, and an OK button. Both
 * pickers write into the single happenTime calendar, which showTime displays and buildReminder
 * reads. save builds the reminder, stores it unless the from flag is 1, and returns it to the
 * caller.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.RemindDao;
import com.elnoren.reminder.data.ReminderConstants;

import java.util.Calendar;

/**
 * Creates a reminder: its text, the time it is for and whether to notify then.
 * With EXTRA_FROM_FLAG 1 (the note editor) the new reminder is only returned, and the editor saves
 * it with its note; otherwise it is saved here, tied to "attachmentJson" (what it reminds of).
 * Either way the result carries the reminder as the Parcelable EXTRA_REMINDER.
 */
public class AddRemindActivity extends Activity {

    public static final String EXTRA_FROM_FLAG = "fromFlag";
    public static final String EXTRA_ATTACHMENT_JSON = "attachmentJson";
    public static final String EXTRA_REMINDER = "reminder";

    private EditText contentView;
    private Button timeButton;
    private CheckBox notifyBox;
    private final Calendar happenTime = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is now plus one hour with seconds and milliseconds cleared, so 14:27:45.312
        // becomes 15:27:00.000.
        happenTime.add(Calendar.HOUR_OF_DAY, 1);
        happenTime.set(Calendar.SECOND, 0);
        happenTime.set(Calendar.MILLISECOND, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        contentView = new EditText(this);
        contentView.setHint(R.string.remind_content_hint);
        root.addView(contentView, matchWidth());
        timeButton = new Button(this);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        root.addView(timeButton, matchWidth());
        notifyBox = new CheckBox(this);
        notifyBox.setText(R.string.remind_need_notify);
        notifyBox.setChecked(true);
        root.addView(notifyBox, matchWidth());
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save, matchWidth());
        setContentView(root);
        // The button has no text until this call puts the default time on it.
        showTime();
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showTime() {
        timeButton.setText(ReminderConstants.dateTimeFormat.format(happenTime.getTime()));
    }

    private void pickDate() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the year, month and day change here, with the month zero-based as Calendar
                // uses it; the hour and minute stay until the time picker sets them.
                happenTime.set(year, month, dayOfMonth);
                // The date picker leads straight into the time picker, so the button text is
                // refreshed only once a time is set. A cancelled time picker leaves the new date
                // in happenTime without showing it.
                pickTime();
            }
        }, happenTime.get(Calendar.YEAR), happenTime.get(Calendar.MONTH),
                happenTime.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime() {
        // The time picker opens at the calendar's current hour and minute, in 24-hour mode.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                happenTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                happenTime.set(Calendar.MINUTE, minute);
                showTime();
            }
        }, happenTime.get(Calendar.HOUR_OF_DAY), happenTime.get(Calendar.MINUTE), true).show();
    }

    /** The reminder as entered; null when it has no text. */
    RemindBean buildReminder() {
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // The event time and the alert time are both the picked time; the reminder starts with id
        // 0 and unread.
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), happenTime.getTimeInMillis(),
                happenTime.getTimeInMillis(), content, 0);
        // needNoti stores the checkbox as 1 or 0.
        bean.setNeedNoti(notifyBox.isChecked() ? 1 : 0);
        return bean;
    }

    private void save() {
        RemindBean bean = buildReminder();
        if (bean == null) {
            // Empty or whitespace-only text keeps the screen open and puts the hint text on the
            // field as its error.
            contentView.setError(getString(R.string.remind_content_hint));
            return;
        }
        // With flag 1 nothing is stored, and the caller gets the reminder with id 0 and no
        // attachment JSON.
        if (getIntent().getIntExtra(EXTRA_FROM_FLAG, 0) != 1) {
            bean.setNoteJsonString(getIntent().getStringExtra(EXTRA_ATTACHMENT_JSON));
            int id = new RemindDao(this).insert(bean);
            // A negative id from insert counts as failure: the screen closes with RESULT_CANCELED
            // and returns no reminder.
            if (id < 0) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // The returned reminder carries the row id that the insert gave.
            bean.setId(id);
        }
        Intent data = new Intent();
        // RemindBean is Parcelable, so the whole reminder travels in the result intent as one
        // extra.
        data.putExtra(EXTRA_REMINDER, bean);
        setResult(RESULT_OK, data);
        finish();
    }
}
