/*
 * Formats a count of seconds as a zero-padded clock string: the long version gives "mm:ss", and
 * the int version gives "mm'ss''", or just "ss''" under a minute.
 */
package com.elnoren.mobile.graphicwork;

public class DurationFormatter {

    public static String formatDuration(final long seconds) {
        long mins = seconds / 60;
        long secs = seconds - mins * 60;
        if (secs >= 60) {
            secs = secs % 60;
            mins += (secs / 60);
        }
        // Whole hours are dropped: 3725 seconds gives 62 minutes, wrapped to 2, so the result is
        // "02:05".
        if (mins >= 60) {
            mins = mins % 60;
        }
        return (mins < 10 ? "0"+mins : String.valueOf(mins)) + ":" + (secs < 10 ? "0"+secs : String.valueOf(secs));
    }

    public static String formatDuration(final int seconds) {
        int mins = seconds / 60;
        int secs = seconds - mins * 60;
        if (mins != 0) {
            if (secs >= 60) {
                secs = secs % 60;
                mins += (secs / 60);
            }
            if (mins >= 60) {
                mins = mins % 60;
            }
            return (mins < 10 ? "0" + mins : String.valueOf(mins)) + "'" + (secs < 10 ? "0" + secs : String.valueOf(secs)) + "''";
        } else {
            // Here mins is 0, so 45 seconds gives "45''".
            return (mins == 0 ? (secs < 10 ? "0" + secs : String.valueOf(secs)) : "") + "''";
        }
    }

}
