/*
 * Checks three DateUtils formatters against one fixed instant, with the default time zone and
 * locale pinned in setUp and restored in tearDown so other tests see the JVM's own settings.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The formats of the date helpers that the course screens show (open times, mission start times,
 * the card page's date).
 */
public class DateUtilsTest {

    private TimeZone savedZone;
    private Locale savedLocale;
    private long time;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.US);
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds and every unset field, so the instant is exact and the
        // expected strings match.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        time = calendar.getTimeInMillis();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    @Test
    public void formatsMinuteSecondAndDay() {
        assertEquals("2024-03-05 14:07", DateUtils.getDateTimeStr(time));
        assertEquals("2024-03-05 14:07:09", DateUtils.getDateTime(time));
        assertEquals("2024-03-05", DateUtils.getDateTimeByDay(time));
    }

    @Test
    public void usesTheDeviceTimeZone() {
        // The instant stays fixed while the default zone moves from UTC+8 to UTC, so the shown
        // hour drops by eight: 14:07 becomes 06:07, showing the formatter reads the zone at call
        // time.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2024-03-05 06:07", DateUtils.getDateTimeStr(time));
    }
}
