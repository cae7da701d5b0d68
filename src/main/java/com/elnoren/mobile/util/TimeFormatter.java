package com.elnoren.mobile.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times of list items as relative text ("刚刚", "5分钟前", "昨天", "03-15", "2019年"),
 * as the approval list does.
 */
public class TimeFormatter {

    public static String format(long time) {
        return com.elnoren.mobile.mobileoa.approval.TimeFormatter.formatRelative(new Date(time));
    }

    public static String formatTime(long time) {
        return format(time);
    }

    public static String formatTime(long time, Context context) {
        return format(time);
    }

    public static String formatReplyTime(long time, Context context) {
        return format(time);
    }

    public static String formatCommentTime(long time, Context context) {
        return format(time);
    }

    /** Day and minute, e.g. "2019-03-15 08:30". */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
