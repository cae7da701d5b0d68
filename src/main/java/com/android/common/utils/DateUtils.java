package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond timestamps in the device's time zone.
 */
public class DateUtils {

    /** Date and time to the minute, e.g. 2024-03-05 14:07. */
    public static String getDateTimeStr(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** Date and time to the second, e.g. 2024-03-05 14:07:09. */
    public static String getDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** The day only, e.g. 2024-03-05. */
    public static String getDateTimeByDay(long time) {
        return format("yyyy-MM-dd", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
