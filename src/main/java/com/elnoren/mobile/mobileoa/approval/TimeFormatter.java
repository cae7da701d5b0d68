/*
 * Turns timestamps into text. formatNow and formatTime apply a SimpleDateFormat pattern, and
 * formatRelative gives a short Chinese label. As the gap from now grows, the label moves from just
 * now to minutes, hours, day names, month-day and finally the year.
 */
package com.elnoren.mobile.mobileoa.approval;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    private static final String DATE_FORMAT_MONTH_DAY = "MM-dd";
    private static final String DATE_FORMAT_YEAR = "yyyy";

    public static String formatNow(String pattern) {
        // Builds a new formatter on every call, so no formatter instance is shared between the
        // background tasks and the main thread.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date = new Date();
        return formatter.format(date);
    }

    public static String formatTime(long time, String pattern) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    public static String formatRelative(Date date) {
        if (date == null) {
            return "";
        }

        long now = System.currentTimeMillis();
        // The gap is absolute, so future dates get the same labels as past ones. A date 5 minutes
        // ahead also gives "5分钟前".
        long time = Math.abs(now - date.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar nowCalendar = Calendar.getInstance();

        if (time < MINUTE_MILLIS) {
            return "刚刚";
        } else if (time >= MINUTE_MILLIS && time < HOUR_MILLIS) {
            // Integer division rounds down, so a gap of 119 seconds gives "1分钟前" and 90 minutes
            // gives "1小时前" at the next step.
            long minute = time / MINUTE_MILLIS;
            return minute + "分钟前";
        } else if (time >= HOUR_MILLIS && time < DAY_MILLIS) {
            long hour = time / HOUR_MILLIS;
            return hour + "小时前";
        } else if (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) {
                int day = nowCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
                if (day == 1) {
                    return "昨天";
                } else if (day == 2) {
                    return "前天";
                } else {
                    return new SimpleDateFormat(DATE_FORMAT_MONTH_DAY, Locale.getDefault()).format(date);
                }
            } else {
                return new SimpleDateFormat(DATE_FORMAT_MONTH_DAY, Locale.getDefault()).format(date);
            }
        } else {
            // A different calendar year shows only the year plus 年, even when the gap is just over
            // a day across a new year.
            return new SimpleDateFormat(DATE_FORMAT_YEAR, Locale.getDefault()).format(date) + "年";
        }
    }
}
