package com.elnoren.mobile.wifi.calendarview;

import android.os.Build;

import java.util.Calendar;

/**
 * Date helpers of the punch calendar; months are 1-based.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static int getCurrentYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = getCalendar();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Midnight at the start of the day. */
    public static long getTimeMillis(int year, int month, int day) {
        Calendar calendar = getCalendar();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    private static long today() {
        return getTimeMillis(getCurrentYear(), getCurrentMonth(), getCurrentDay());
    }

    /** A day after today has no punch record to show, so it cannot be chosen. */
    public static boolean isDisabledDate(int year, int month, int day) {
        return getTimeMillis(year, month, day) > today();
    }

    /** Sets whether the model's day is after or before today, and its lunar day label. */
    public static void initDate(CalendarModel model) {
        long time = getTimeMillis(model.getYear(), model.getMonth(), model.getDay());
        long today = today();
        model.setFuture(time > today);
        model.setBefore(time < today);
        model.setLunar(lunarLabel(time));
    }

    /** The lunar day ("month/day" on a lunar month's first day), where the system has the calendar. */
    private static String lunarLabel(long time) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar();
        lunar.setTimeInMillis(time);
        int lunarDay = lunar.get(android.icu.util.Calendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            return (lunar.get(android.icu.util.Calendar.MONTH) + 1) + "/1";
        }
        return String.valueOf(lunarDay);
    }
}
