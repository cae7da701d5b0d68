/*
 * Formats millisecond durations as minutes:seconds, each padded to at least two digits. Minutes
 * are not wrapped into hours.
 */
package com.elnoren.mobile.rklive;

import java.util.concurrent.TimeUnit;

/**
 * 把毫秒时长格式化为 分:秒 文本.
 **/
class TimeFormatter {
    public static String formatDuration(long milliseconds) {
        // For example, 125,000 ms is 125 s, giving 02:05; 3,700,000 ms gives 61:40.
        long seconds = milliseconds / 1000;
        long minute = seconds / 60;
        StringBuilder buffer = new StringBuilder();
        buffer.append(padTwoDigits(minute)).append(":").append(padTwoDigits(seconds % 60));
        return buffer.toString();
    }

    public static String padTwoDigits(long number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * Gives the same output as formatDuration using TimeUnit and %02d; for example, 65,000 ms
     * gives 01:05.
     */
    public static String formatMillis(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}
