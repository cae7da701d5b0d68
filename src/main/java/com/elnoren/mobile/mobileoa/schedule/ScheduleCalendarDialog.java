/*
 * Lets the user pick a schedule day on a month calendar, optionally a time of day through
 * ScheduleTimePickerDialog and a reminder through ScheduleRemindDialog, then reports the combined
 * result to a ScheduleTimeListener. setupViews seeds the selection and the shared fields
 * hasHappenTime, happenHour/Minute/Second, hasRemind and remindOffset from an optional
 * ScheduleInfo. The child dialogs and the calendar callbacks then update those fields, and the OK
 * button turns them into epoch milliseconds. A happen time whose hour, minute and second are all
 * zero is read as "date only, no time", which is why a chosen time is stored with second 1.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择时间的日历dialog
 * */
@NBSInstrumented
public class ScheduleCalendarDialog extends Dialog implements View.OnClickListener
        , ScheduleTimePickerDialog.OnHappenTimeChosenListener
        , ScheduleRemindDialog.OnRemindChosenListener
        , com.prolificinteractive.materialcalendarview.OnDateSelectedListener, com.prolificinteractive.materialcalendarview.OnMonthChangedListener {
    public Context context;
    public MaterialCalendarView calendarView;
    /**
     * Day selected on the calendar, or null after clearSchedule; the OK button and the time row
     * both read it.
     */
    public CalendarDay calendarDay;
    public TextView cancelButton;
    public TextView okButton;
    public TextView timeText;
    public TextView remindText;
    public TextView clearTimeText;
    public TextView titleText;
    public LinearLayout timeLayout;
    public LinearLayout remindLayout;
    /**
     * Must be set through setListener before OK is tapped, because onClick calls it directly.
     */
    public ScheduleTimeListener listener;
    public ScheduleInfo info;

    /**
     * Gates the remind row: a reminder can only be opened once a time of day has been chosen or
     * loaded.
     */
    public boolean hasHappenTime = false;
    /**
     * Time of day joined with calendarDay on OK; all three at 0 stands for a date without a time.
     */
    public int happenHour = 0, happenMinute = 0, happenSecond = 0;
    public ImageView calendarTimeFlagIcon, calendarRemindFlagIcon;
    /**
     * Milliseconds before the happen time at which to remind: 0 means on time, -1 means no
     * reminder, and 5 minutes is 300000.
     */
    public long remindOffset = 0;
    public boolean hasRemind = false;

    public ScheduleCalendarDialog(Context context, ScheduleInfo info) {
        // info may be null for a new schedule; views are only built later in onCreate.
        this(context, R.style.schedule_common_dialog_style, info);
    }

    public ScheduleCalendarDialog(Context context, int themeResId, ScheduleInfo info) {
        super(context, themeResId);
        this.context = context;
        this.info = info;
    }

    public void setListener(ScheduleTimeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields stay null until the dialog is first created, for example by show().
        setupViews();
    }

    public void setupViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_calendar, null);
        setContentView(root);
        calendarView = root.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        // Greys out and disables the days before today; the argument is handed to the decorator
        // unchanged.
        calendarView.addDecorator(new PastDayDisabledDecorator(-256));
        //添加单天装饰
        calendarView.addDecorator(new TodayHighlightDecorator(-256));
        // The calendar's own top bar is hidden; titleText shows the month instead and
        // onMonthChanged keeps it current.
        calendarView.setTopbarVisible(false);
        cancelButton = root.findViewById(R.id.calendar_cancle);
        okButton = root.findViewById(R.id.calendar_ok);
        timeText = root.findViewById(R.id.calendar_time_tv);
        remindText = root.findViewById(R.id.calendar_remind_tv);
        timeLayout = root.findViewById(R.id.calendar_time);
        remindLayout = root.findViewById(R.id.calendar_remind);
        calendarTimeFlagIcon = root.findViewById(R.id.calendar_dialog_time_flag_icon);
        calendarRemindFlagIcon = root.findViewById(R.id.calendar_dialog_remind_flag_icon);
        clearTimeText = root.findViewById(R.id.clear_schedule_time);
        titleText = (TextView) root.findViewById(R.id.calendar_top_title);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        clearTimeText.setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // With no info, today is preselected and the time and remind rows keep their layout
        // defaults.
        if (info == null) {
            calendarView.setSelectedDate(new Date());
            calendarDay = calendarView.getSelectedDate();
            // getMonth() is treated as zero-based, so +1: a day in March gives 2 and the title
            // ends in "3月".
            titleText.setText(calendarDay.getYear() + "年" + (calendarDay.getMonth() + 1) + "月");
        } else {
            // Stored happen time in epoch milliseconds; 0 means none, and today is preselected
            // instead.
            Date date = new Date(info.getHappentime());
            if (info.getHappentime() != 0) {
                calendarView.setSelectedDate(date);
            } else {
                calendarView.setSelectedDate(new Date());
            }
            calendarDay = calendarView.getSelectedDate();
            titleText.setText(calendarDay.getYear() + "年" + (calendarDay.getMonth() + 1) + "月");

            if (info.getHappentime() != 0) {
                // Exactly 00:00:00 is read as a date-only schedule, so the row shows the "set
                // time" prompt and the time fields stay 0.
                if (date.getSeconds() == 0 && date.getHours() == 0 && date.getMinutes() == 0) {
                    timeText.setText(context.getResources().getString(R.string.schedule_set_time));
                    hasHappenTime = false;
                } else {
                    timeText.setText(ScheduleTimeParser.formatHourMinute(info.getHappentime()));
                    happenHour = date.getHours();
                    happenMinute = date.getMinutes();
                    happenSecond = date.getSeconds();
                    hasHappenTime = true;
                    timeText.setTextColor(Color.parseColor("#333333"));
                    calendarTimeFlagIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_checked);
                }
            } else {
                timeText.setText(context.getResources().getString(R.string.schedule_set_time));
                hasHappenTime = false;
            }
            // A reminder is restored only when a time exists, a remind time is stored and the
            // remind state is non-zero. The offset is happen minus remind: 10:00 and 9:55 give
            // 300000 ms, shown as five minutes ahead.
            if (hasHappenTime && info.getRemindtime() != 0 && info.getRemindState() != 0) {
                hasRemind = true;
                remindOffset = (info.getHappentime() - info.getRemindtime());
                setRemindOffset((info.getHappentime() - info.getRemindtime()));
                remindText.setTextColor(Color.parseColor("#333333"));
                //提醒按照设置
                calendarRemindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_checked);
            } else {
                remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
                // -1 marks no reminder; setRemindOffset(-1) greys the row and resets its icon.
                remindOffset = -1;
                setRemindOffset(-1);
            }
        }
    }

    //calendarDay改变监听
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The selected flag is not checked, so calendarDay takes the tapped day in either case.
        calendarDay = date;
    }

    //月份滑动监听
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Follows month paging, not the selection, so the title can show a month other than the
        // selected day's.
        titleText.setText(date.getYear() + "年" + (date.getMonth() + 1) + "月");
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.calendar_cancle) {
            dismiss();

        } else if (id == R.id.calendar_ok) {
            if (calendarDay == null) {
                // After clearSchedule there is no day, so OK reports time 0 with no reminder.
                listener.onTimeSelected(0, false, 0);
            } else {
                Calendar c = Calendar.getInstance();
                // Builds the local time from the chosen day and happen fields; with no time set
                // this is that day's midnight.
                c.set(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay(), happenHour, happenMinute, happenSecond);
                // The remind time is absolute: 14:30 with an offset of 1800000 gives 14:00. The
                // value is 0 when hasRemind is false.
                listener.onTimeSelected(c.getTimeInMillis(), hasRemind, hasRemind ? c.getTimeInMillis() - remindOffset : 0);
            }
            dismiss();
        } else if (id == R.id.calendar_time) {
            if (calendarDay == null) {
                // A time can only be picked once a day is selected.
                ToastUtils2.showText(context, "请选择日期");
            } else {
                ScheduleTimePickerDialog dialog = new ScheduleTimePickerDialog(context);
                dialog.setListener(this);
                dialog.show();
                // Preloads the picker from the stored time, not one picked earlier in this dialog,
                // and skips a stored midnight because that means no time.
                if (info != null && info.getHappentime() != 0) {
                    Date date = new Date(info.getHappentime());
                    if (date.getSeconds() != 0
                            || date.getHours() != 0
                            || date.getMinutes() != 0) {
                        dialog.setTime(date.getHours(), date.getMinutes());
                    }
                }

            }
        } else if (id == R.id.calendar_remind) {
            if (hasHappenTime) {
                ScheduleRemindDialog dialog = new ScheduleRemindDialog(context);
                dialog.setListener(this);
                dialog.show();
                // Hands the current offset, which is -1 when there is none, to the remind dialog.
                dialog.setRemindOffset(remindOffset);
            } else {
                ToastUtils2.showText(context, context.getResources().getString(R.string.schedule_no_set_time_tip));
            }
        } else if (id == R.id.clear_schedule_time) {
            clearSchedule();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onTimeChosen(int hour, int minute) {
        hasHappenTime = true;
        happenHour = hour;
        happenMinute = minute;
        // Second 1 keeps a chosen 00:00 from being read back as "no time" when the saved value is
        // checked against all-zero hour, minute and second.
        happenSecond = 1;
        timeText.setText((padTwoDigits(hour) + ":" + padTwoDigits(minute)));
        calendarTimeFlagIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_checked);
        timeText.setTextColor(Color.parseColor("#333333"));
        //选择发生时间之后，提醒默认设为0，表示准时
        setRemindOffset(0);
        hasRemind = true;
    }

    //补零
    public String padTwoDigits(int val) {
        // Used for the hh:mm label: 9 and 5 become "09:05"; values of 10 and above are returned
        // unchanged.
        if (val < 10) {
            return "0" + val;
        } else {
            return val + "";
        }
    }

    @Override
    public void onRemindChosen(boolean hasRemind, long remindOffset) {
        this.hasRemind = hasRemind;
        setRemindOffset(remindOffset);
    }

    /**
     * Stores the offset and labels the row for the known offsets: 0, 5 min, 30 min, 1 h, 1 day and
     * 2 days. -1 brings back the grey prompt. Any other value keeps the old label text but still
     * shows the checked icon and dark text.
     */
    public void setRemindOffset(long remindOffset) {
        //提醒按照设置
        calendarRemindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_checked);
        remindText.setTextColor(Color.parseColor("#333333"));
        this.remindOffset = remindOffset;
        if (remindOffset == 0) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_zhunshi));
        } else if (remindOffset == 1000 * 60 * 5) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_5_min_advance));
        } else if (remindOffset == 1000 * 60 * 30) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_30_min_advance));
        } else if (remindOffset == 1000 * 60 * 60) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_1_hour_advance));
        } else if (remindOffset == 1000 * 60 * 60 * 24) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_1_day_advance));
        } else if (remindOffset == 1000 * 60 * 60 * 48) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_2_day_advance));
        } else if (remindOffset == -1) {
            remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
            remindText.setTextColor(Color.parseColor("#cccccc"));
            calendarRemindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_normal);
        }
    }

    /**
     * Resets the selection, time, reminder and the styling of both rows. It also writes 0 into the
     * caller's ScheduleInfo, so the cleared time is visible outside the dialog even if OK is never
     * tapped.
     */
    public void clearSchedule() {
        calendarView.clearSelection();
        happenHour = 0;
        happenMinute = 0;
        happenSecond = 0;
        hasHappenTime = false;
        hasRemind = false;
        remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
        timeText.setText(context.getResources().getString(R.string.schedule_set_time));
        timeText.setTextColor(Color.parseColor("#cccccc"));
        remindText.setTextColor(Color.parseColor("#cccccc"));
        calendarTimeFlagIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_normal);
        calendarRemindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_normal);
        // A null day makes OK report 0 and blocks the time row.
        calendarDay = null;
        if (info != null) {
            info.setHappentime(0);
        }
    }


    /**
     * 装饰器，选择之前的日期禁用，并将过去的日子显示变灰
     */
    public class PastDayDisabledDecorator implements com.prolificinteractive.materialcalendarview.DayViewDecorator {

        private final int disabledColor;

        public PastDayDisabledDecorator(
                int disabledColor) {
            this.disabledColor = disabledColor;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Today is excluded first because day.getDate() is that day's start, which would
            // otherwise count as before now and be disabled.
            Date date = day.getDate();
            Date nowDate = new Date();
            if (ScheduleTimeParser.isSameDay(date.getTime())) { return false; }
            if (date.before(nowDate)) { return true; }
            return false;
        }

        @Override
        public void decorate(com.prolificinteractive.materialcalendarview.DayViewFacade view) {
            // Disabled days cannot be tapped and are drawn in light grey.
            view.setDaysDisabled(true);
            view.addSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")));
        }
    }

    //单天装饰
    public class TodayHighlightDecorator implements com.prolificinteractive.materialcalendarview.DayViewDecorator {

        private final int highlightColor;

        public TodayHighlightDecorator(int highlightColor) {
            this.highlightColor = highlightColor;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Marks only the day that ScheduleTimeParser.isSameDay matches against the day's
            // start.
            Date date = day.getDate();
            Date nowDate = new Date();
            if (ScheduleTimeParser.isSameDay(date.getTime())) {
                return true;
            }
            return false;
        }

        @Override
        public void decorate(com.prolificinteractive.materialcalendarview.DayViewFacade view) {
            // Draws a blue dot of radius 6 under today.
            view.addSpan(new com.prolificinteractive.materialcalendarview.spans.DotSpan(6.0F, Color.parseColor("#0099ff")));
        }
    }

    public interface ScheduleTimeListener {
        /**
         * time is epoch ms, or 0 when no day is chosen; remindTime is absolute ms, or 0 when
         * hasRemind is false.
         */
        void onTimeSelected(long time, boolean hasRemind, long remindTime);
    }
}
