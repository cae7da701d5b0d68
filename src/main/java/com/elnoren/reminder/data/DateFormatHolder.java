/*
 * Holds one shared month-day, hour-minute format for display.
 */
package com.elnoren.reminder.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormatHolder {
    public static DateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm");
}
