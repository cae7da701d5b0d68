/*
 * Turns reminder times into display text: a month-day label with its Chinese weekday name, and a
 * repeat interval matched to one of six localized string resources.
 */
package com.elnoren.reminder.data;

import android.content.Context;

import com.elnoren.reminder.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReminderDateUtils {

    public static String formatDateWithWeekday(Long time)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        Date date = new Date(time);
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // from 0; a Wednesday gives 4 - 1 = 3, and the guard below keeps the index from going
        // negative.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return  dateFormat.format(date)+"   "+weekDays[w];
    }

    /**
     * Returns the never string for 0, an empty string for any interval matching none of the six
     * cases, and compares both sides as int: the 30-day and 365-day products pass int range and
     * wrap, but a long of exactly that many milliseconds wraps the same way under intValue, so it
     * still matches.
     */
    public static String formatRepeatInterval(Context context,Long interval) {
        return 0l == interval ? context.getResources().getString(R.string.remind_never) :
                ReminderConstants.DAY_MILLIS.intValue()  == interval.intValue() ?
                        context.getResources().getString(R.string.remind_everyday) :
                        ReminderConstants.DAY_MILLIS.intValue() * 7 == interval.intValue() ?
                                context.getResources().getString(R.string.remind_one_week) :
                                ReminderConstants.DAY_MILLIS.intValue() * 14 == interval.intValue() ?
                                        context.getResources().getString(R.string.remind_two_weeks) :
                                        ReminderConstants.DAY_MILLIS.intValue() * 30 == interval.intValue() ?
                                                context.getResources().getString(R.string.remind_one_mounth) :
                                                ReminderConstants.DAY_MILLIS.intValue() * 365 == interval.intValue() ?
                                                        context.getResources().getString(R.string.remind_one_year) : "";

    }
}
