package com.elnoren.mobile.chat.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages, conversations and notices, told against a base day (today unless given):
 * lists show "HH:mm" for the base day, "昨天" for the day before, "MM-dd" within the base year and "yyyy-MM-dd"
 * before it; messages add the time of day to each of these.
 */
public class TimeFormatUtil {

    /** List time against today. */
    public static String formatTime(long time) {
        return formatListTime(time, System.currentTimeMillis());
    }

    public static String formatTime(long time, Context context) {
        return formatTime(time);
    }

    public static String format(long time, Context context) {
        return formatTime(time);
    }

    public static String formatNoticeTime(long time, Context context) {
        return formatTime(time);
    }

    /** Message time against today; firstToday marks the first message of today, which says "今天". */
    public static String formatMessageTime(long time, boolean firstToday) {
        String text = format(time, System.currentTimeMillis());
        if (firstToday && isSameDay(time, System.currentTimeMillis())) {
            return "今天 " + text;
        }
        return text;
    }

    public static String formatTime(long time, boolean firstToday) {
        return formatMessageTime(time, firstToday);
    }

    /** Message time against the day of baseTime. */
    public static String format(long time, long baseTime) {
        if (isSameDay(time, baseTime)) {
            return pattern("HH:mm", time);
        }
        if (isSameDay(time, baseTime - 24L * 60 * 60 * 1000)) {
            return "昨天 " + pattern("HH:mm", time);
        }
        if (isSameYear(time, baseTime)) {
            return pattern("MM-dd HH:mm", time);
        }
        return pattern("yyyy-MM-dd HH:mm", time);
    }

    static String formatListTime(long time, long baseTime) {
        if (isSameDay(time, baseTime)) {
            return pattern("HH:mm", time);
        }
        if (isSameDay(time, baseTime - 24L * 60 * 60 * 1000)) {
            return "昨天";
        }
        if (isSameYear(time, baseTime)) {
            return pattern("MM-dd", time);
        }
        return pattern("yyyy-MM-dd", time);
    }

    private static String pattern(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long a, long b) {
        return calendar(a).get(Calendar.YEAR) == calendar(b).get(Calendar.YEAR);
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
