/*
 * Formats schedule timestamps for the list and detail views, and turns Chinese relative time
 * phrases into epoch milliseconds. parseRelativeTime is the entry point. It first resolves a day
 * from fixed words or from the 下周X, 周X or X月X日 helpers and cuts that day to midnight, then lets
 * applyTimeOfDay set the hour and minute named after 早上, 上午, 下午 or 晚上. Weekday characters are
 * turned into numbers by chineseNumeralToDigit. The class keeps no state, but every helper reads
 * the current clock through Calendar.getInstance, so results depend on the default time zone and
 * on the moment of the call.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日程时间的格式化和解析工具。
 */
public class ScheduleTimeParser {

    /**
     * Each numeral constant is a regex alternation of the plain, formal and variant characters for
     * one value. SEVEN also accepts 日 and 天, so that 周日 and 星期天 map to day 7.
     */
    public static final String ZERO = "零";
    public static final String ONE = "一|壹";
    public static final String TWO = "二|两|貳|贰";
    public static final String THREE = "叁|參|三";
    public static final String FOUR = "肆|四";
    public static final String FIVE = "五|伍";
    public static final String SIX = "陸|陆|六";
    public static final String SEVEN = "柒|七|日|天";
    public static final String EIGHT = "捌|八";
    public static final String NINE = "九|玖";
    public static final String TEN = "十";
    public static final String ELEVEN = "十一";
    public static final String TWELVE = "十二";

    /**
     * 格式化列表时间
     */
    public static String formatListTime(Context context, long startTimeMills) {
        String time;
        try {
            // Times on today's date show as HH:mm, and times on other days use the no-hour
            // resource pattern.
            String formatFormat = isSameDay(startTimeMills)
                    ? "HH:mm"
                    : context.getResources().getString(R.string.schedule_list_time_format_no_hour);
            SimpleDateFormat format = new SimpleDateFormat(formatFormat);
            Date startTime = new Date(startTimeMills);
            // An exact midnight always switches to the no-hour pattern, so a date-only schedule
            // never shows 00:00, even when it falls today.
            if (startTime.getHours() == 0
                    && startTime.getMinutes() == 0
                    && startTime.getSeconds() == 0) {
                format = new SimpleDateFormat(context.getResources().getString(R.string.schedule_list_time_format_no_hour));
            }
            time = format.format(startTime);
        } catch (Exception e) {
            // Any exception, for example from the resource lookup or a malformed pattern, yields
            // this placeholder instead of reaching the caller.
            time = "- -:- -";
        }
        return time;
    }


    /**
     * 格式化详情时间
     */
    public static String formatDetailTime(Context context, long startTimeMills) {
        // Unlike formatListTime there is no catch here, so an exception from the resource lookup
        // or the pattern reaches the caller. An exact midnight switches to the no-hour pattern, as
        // in the list format.
        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.schedule_detail_time_format_with_hour));
        Date startTime = new Date(startTimeMills);
        if (startTime.getHours() == 0
                && startTime.getMinutes() == 0
                && startTime.getSeconds() == 0) {
            format = new SimpleDateFormat(context.getResources().getString(R.string.schedule_detail_time_format_no_hour), Locale.getDefault());
        }
        return format.format(startTime);
    }

    /**
     * @return 格式化为小时:分钟
     */
    public static String formatHourMinute(long mills) {
        // Uses a 24-hour clock in the default time zone, for example 15:05 for five past three in
        // the afternoon.
        return new SimpleDateFormat("HH:mm").format(new Date(mills));
    }

    /**
     * 判断是否为同一天
     */
    public static boolean isSameDay(long startTimeMills) {
        try {
            // 获取当前日期
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            // 获取参数日期
            Calendar startTimeCalendar = Calendar.getInstance();
            startTimeCalendar.setTime(new Date(startTimeMills));
            // Year and day-of-year must both match, so the same month and day in a different year
            // does not count as today.
            if (startTimeCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && startTimeCalendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 0) {
                return true;
            }
        } catch (Exception e) {
            // Any exception during the comparison is reported as not the same day.
            return false;
        }
        return false;
    }

    /**
     * 根据今天、明天等相对时间描述，解析为指定时间
     *
     * @param time 时间描述
     * @return 时间戳
     */
    public static long parseRelativeTime(String time) {

        // The result is built in two stages: a date clause picks the day and is cut to midnight,
        // then a time-of-day clause sets the hour and minute. A null or empty string matches
        // nothing and the method returns 0.
        Calendar calendar = null;
        if (!StringUtils.isEmpty(time) && time.contains("今天")) {
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 0);
            calendar.getTimeInMillis();

        } else if (!StringUtils.isEmpty(time) && time.contains("明天")) {
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.getTimeInMillis();

        } else if (!StringUtils.isEmpty(time) && time.contains("大后天")) {
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 3);
            calendar.getTimeInMillis();

        } else if (!StringUtils.isEmpty(time) && time.contains("后天")) {
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 2);
            calendar.getTimeInMillis();

        } else if (!StringUtils.isEmpty(time) && (calendar = parseNextWeekday(time)) == null && (calendar = parseWeekday(time)) == null && (calendar = parseDate(time)) == null) {
            // 依次尝试“下周X”、“周X”和“X月X日”，都不匹配时 calendar 为 null
        }
        // The weekday helpers already zero the time fields, but the 今天/明天 branches and parseDate
        // keep the current clock time, so this step makes every resolved day start at
        // 00:00:00.000.
        if (calendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }


        // Only the first of 早上, 上午, 下午 and 晚上 found, in that order, is applied. Without a date
        // clause the day defaults to today at midnight and hasLarge is false, so an out-of-range
        // hour or minute makes applyTimeOfDay return null and this method return 0. With a date
        // clause the day is kept at its midnight.
        if (!StringUtils.isEmpty(time) && time.contains("早上")) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 0, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 0, calendar, time);
            }

        } else if (!StringUtils.isEmpty(time) && time.contains("上午")) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 0, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 0, calendar, time);
            }

        } else if (!StringUtils.isEmpty(time) && time.contains("下午")) {
            // 下午 and 晚上 add 12 to the spoken hour: 下午3点 becomes 15:00, while 下午12点 gives 24 and is
            // rejected by the 1 to 23 check in applyTimeOfDay.
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 12, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 12, calendar, time);
            }

        } else if (!StringUtils.isEmpty(time) && time.contains("晚上")) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar = applyTimeOfDay(false, 12, calendar, time);
            } else {
                calendar = applyTimeOfDay(true, 12, calendar, time);
            }

        }

        if (calendar != null) {
            return calendar.getTimeInMillis();
        }
        // 0 signals that nothing in the text could be resolved to a day or a time.
        return 0;

    }

    /**
     * 根据星期几，计算日期
     * 周X
     *
     * @return 日历，未匹配时为 null
     */
    public static Calendar parseWeekday(String weekDay) {

        Calendar calendar = null;

        // Every 周 in the input is replaced by 星期 before matching, so 周三 and 星期三 match alike and
        // the day character always sits at index 2 of the match. Text such as 下周三 would also match
        // here, which is why parseRelativeTime tries parseNextWeekday first.
        Pattern pattern = Pattern.compile("(周|星期)[1-7一二三四五六七天日]");
        Matcher m = pattern.matcher(weekDay.replace("周", "星期"));
        if (m.find()) {

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            String group = m.group();
            int target;
            Log.i("ssss", m.group());
            // A digit is parsed directly. A Chinese character is converted first, so 日 and 天 both
            // become 7.
            if (Character.isDigit(group.charAt(2))) {

                String substring = group.substring(2);
                target = Integer.parseInt(substring);
                Log.i("ssss", "设置是第几天：" + substring);
            } else {
                String s = chineseNumeralToDigit(group.substring(2));
                target = Integer.parseInt(s);
                Log.i("ssss", "设置是第几天：" + s);
            }
            // Calendar numbers Sunday as 1, so subtracting one and mapping 0 to 7 gives the same
            // Monday=1 to Sunday=7 scale as the target.
            int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (today == 0) {
                today = 7;
            }
            Log.i("ssss", "当前是第几天：" + today);
            // A weekday later in the current week moves forward by the difference, and the same or
            // an earlier weekday goes to the next week. For example, on Wednesday (3), 周五 adds 2
            // days, 周一 adds 7 - 3 + 1 = 5 days, and 周三 adds 7.
            if (target > today) {
                calendar.add(Calendar.DAY_OF_YEAR, target - today);
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, 7 - today + target);
            }
        }

        return calendar;
    }

    /**
     * 根据星期几，计算日期
     * 下周X
     *
     * @return 日历，未匹配时为 null
     */
    public static Calendar parseNextWeekday(String weekDay) {

        Calendar calendar = null;
        // Only 下周 followed by a digit or day character matches, not 下星期, and the day character
        // sits at index 2 of the match.
        Pattern pattern = Pattern.compile("(下周)[1-7一二三四五六七天日]");
        Matcher m = pattern.matcher(weekDay);
        if (m.find()) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            String group = m.group();
            int target;
            Log.i("ssss", m.group());
            if (Character.isDigit(group.charAt(2))) {

                String substring = group.substring(2);
                target = Integer.parseInt(substring);
                Log.i("ssss", "设置是第几天：" + substring);
            } else {
                String s = chineseNumeralToDigit(group.substring(2));
                target = Integer.parseInt(s);
                Log.i("ssss", "设置是第几天：" + s);
            }
            int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (today == 0) {
                today = 7;
            }
            Log.i("ssss", "当前是第几天：" + today);
            // The offset is always 7 - today + target, which lands in the Monday-to-Sunday week
            // after the current one. On Wednesday (3), 下周五 adds 7 - 3 + 5 = 9 days; on Sunday (7),
            // 下周一 adds 1 day.
            calendar.add(Calendar.DAY_OF_YEAR, 7 - today + target);
        }


        return calendar;
    }

    /**
     * 从时间描述中解析“X点X分”，设置到 calendar 上
     *
     * @param hasLarge 解析失败时是否仍返回 calendar
     * @param oddsTime 加到小时上的偏移
     * @param weekDay  时间描述
     * @return 日历，解析失败且 hasLarge 为 false 时为 null
     */
    public static Calendar applyTimeOfDay(boolean hasLarge, int oddsTime, Calendar calendar, String weekDay) {

        // Matches one or two hour digits, then 点, then up to two characters that are digits or 半,
        // as in 3点, 9点半 or 10点45. When nothing matches, the calendar is returned unchanged.
        Pattern pattern = Pattern.compile("[0-9]{1,2}[点][0-9半]{0,2}");
        Matcher m = pattern.matcher(weekDay);
        if (m.find()) {
            String group = m.group();
            Log.i("ssss", "获取时间：" + m.group());
            int hour = Integer.parseInt(group.substring(0, group.indexOf("点")));
            hour += oddsTime;
            // The shifted hour must be 1 to 23, so 0点 and any result of 24 or more are rejected;
            // for example, an oddsTime of 12 turns 3点 into 15.
            if (hour > 0 && hour < 24) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                // With nothing after 点 the time is on the hour. 半 sets the minute to 30, and
                // explicit minutes must be 0 to 59.
                if (!StringUtils.isEmpty(group.substring(group.indexOf("点") + 1))) {
                    if (group.contains("半")) {
                        calendar.set(Calendar.MINUTE, 30);
                    } else {
                        // This branch is reached only when 半 is absent, so the text after 点 is one
                        // or two digits and parseInt cannot fail.
                        int i = Integer.parseInt(group.substring(group.indexOf("点") + 1));
                        if (i >= 0 && i <= 59) {
                            calendar.set(Calendar.MINUTE, i);
                        } else {
                            // The hour has already been set at this point, so with hasLarge the
                            // returned calendar carries the new hour and its previous minute.
                            if (hasLarge) {
                                return calendar;
                            }
                            return null;
                        }
                    }
                } else {
                    calendar.set(Calendar.MINUTE, 0);
                }

            } else {
                // Nothing has been changed yet, so with hasLarge the calendar comes back exactly
                // as it was passed in.
                if (hasLarge) {
                    return calendar;
                }
                return null;
            }


        }
        return calendar;
    }

    /**
     * 根据日期，解析为时间
     *
     * @param weekDay 时间描述
     * @return 日历，未匹配或越界时为 null
     */
    public static Calendar parseDate(String weekDay) {
        Calendar calendar = null;
        // Matches one or two month digits, 月, one or two day digits, then 号 or 日, as in 3月15号 or
        // 12月1日.
        Pattern pattern = Pattern.compile("[0-9]{1,2}[月][0-9]{1,2}[号日]");
        Matcher m = pattern.matcher(weekDay);
        if (m.find()) {

            // The year and the time of day are taken from now. parseRelativeTime later resets the
            // time of day to midnight.
            calendar = Calendar.getInstance();
            String group = m.group();
            Log.i("ssss", "获取日期：" + m.group());
            int month = Integer.parseInt(group.substring(0, group.indexOf("月")));
            if (month < 1 || month > 12) {
                return null;
            }
            // Calendar months count from 0, so 3月 is stored as 2.
            calendar.set(Calendar.MONTH, month - 1);
            if (group.contains("号")) {
                int i = Integer.parseInt(group.substring(group.indexOf("月") + 1, group.indexOf("号")));
                // Day values from 0 to 31 pass this check.
                if (i < 0 || i > 31) {
                    return null;
                }
                calendar.set(Calendar.DAY_OF_MONTH, i);

            } else if (group.contains("日")) {
                int i = Integer.parseInt(group.substring(group.indexOf("月") + 1, group.indexOf("日")));
                if (i < 0 || i > 31) {
                    return null;
                }
                calendar.set(Calendar.DAY_OF_MONTH, i);
            }

        }

        return calendar;
    }

    /**
     * 中文数字转数字
     */
    public static String chineseNumeralToDigit(String chineseNumeral) {
        // Tests the patterns from ZERO upward and returns, as a decimal string, the value of the
        // first one for which RegexUtils.findFirst gives a non-blank result, or -1 when none does.
        // The string form lets callers pass the result straight to Integer.parseInt.
        return "" + (!StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, ZERO)) ? 0 :
                !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, ONE)) ? 1 :
                        !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, TWO)) ? 2 :
                                !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, THREE)) ? 3 :
                                        !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, FOUR)) ? 4 :
                                                !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, FIVE)) ? 5 :
                                                        !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, SIX)) ? 6 :
                                                                !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, SEVEN)) ? 7 :
                                                                        !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, EIGHT)) ? 8 :
                                                                                !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, NINE)) ? 9 :
                                                                                        !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, TEN)) ? 10 :
                                                                                                !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, ELEVEN)) ? 11 :
                                                                                                        !StringUtils.isBlank(RegexUtils.findFirst(chineseNumeral, TWELVE)) ? 12 : -1
        );
    }

}
