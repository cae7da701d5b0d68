/*
 * Formats millisecond durations as text and trims a leading "00:" hour field from time strings.
 */
package com.elnoren.mobile.live;

import java.util.concurrent.TimeUnit;

public class TimeUtils {
    public static String formatDuration(long duration) {
        // Minutes are not wrapped at 60: 3,725,000 ms gives 62 minutes and 5 seconds, so "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    public static String stripHourPrefix(String time) {
        // Removes the first "00:" wherever it occurs; "00:05:10" becomes "05:10".
        return time.replaceFirst("00:", "");
    }

    public static String toSecondsString(long millis) {
        return String.valueOf((double) millis / 1000.0);
    }

    /**
     * Strips all or none, so times shown together keep one format: ("00:01:05","00:12:00") become
     * ("01:05","12:00").
     */
    public static String[] stripHourPrefixes(String... times) {
        String[] results = new String[times.length];
        System.arraycopy(times, 0, results, 0, times.length);
        // 所有时间都以 00: 开头时，统一去掉开头的 00:
        boolean strip = true;
        for (String t : times) {
            if (t.indexOf("00:") != 0) {
                strip = false;
                break;
            }
        }
        if (strip) {
            for (int i = 0, length = times.length; i < length; i++) {
                results[i] = stripHourPrefix(times[i]);
            }
        }
        return results;
    }
}
