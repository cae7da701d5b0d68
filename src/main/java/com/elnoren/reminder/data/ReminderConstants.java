/*
 * Shared constants: a full Chinese date-time format, day and minute lengths in milliseconds, a
 * placeholder string and the app's external storage folder.
 */
package com.elnoren.reminder.data;

import android.os.Environment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ReminderConstants {
    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * 24*60*60 is computed as int (86,400), then the long 1000l makes the product 86,400,000 as a
     * long.
     */
    public static final Long DAY_MILLIS = 24 * 60 * 60 * 1000l;
    public static final Long MINUTE_MILLIS = 60 * 1000l;
    public static String placeholder = "";
    public static String storageDir = Environment.getExternalStorageDirectory().toString() + "/ElnorenReminder";
}
