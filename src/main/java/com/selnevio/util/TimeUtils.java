package com.selnevio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the voice notes: play durations as "mm:ss" (or "h:mm:ss" from an hour on), and
 * note times shown in local time.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** The inverse of {@link #formatDuration}: "mm:ss" or "h:mm:ss" in milliseconds; 0 when unreadable. */
    public static long parseTimeToMillis(String text) {
        if (text == null) {
            return 0;
        }
        String[] parts = text.trim().split(":");
        long seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    /**
     * A server time in epoch milliseconds as local "yyyy-MM-dd HH:mm"; any other text is returned
     * as it is.
     */
    public static String toLocalTime(String time) {
        if (time == null || !time.trim().matches("\\d{10,}")) {
            return time;
        }
        long millis = Long.parseLong(time.trim());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
