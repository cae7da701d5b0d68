/*
 * Wraps SimpleDateFormat to parse strings into dates and to format the current time, creating a
 * new formatter on every call, so the default locale and time zone apply.
 */
package com.landicorp.android.band.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date stringToDate(final String dateString,
                                    final String pattern) {

        // An invalid pattern throws IllegalArgumentException, which is not caught here; text that
        // fails to parse returns null instead.
        DateFormat df = new SimpleDateFormat(pattern);
        Date returnDate = null;
        try {
            returnDate = df.parse(dateString);
        } catch (ParseException e) {
        }
        return returnDate;
    }

    public static Date currentDate() {
        return new Date();
    }

    public static String currentDateWithFormat(final String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date());
    }
}
