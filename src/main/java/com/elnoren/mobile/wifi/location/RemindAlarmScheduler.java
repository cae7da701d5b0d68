/*
 * Turns punch reminders into AlarmManager alarms. Each alarm fires a broadcast with ACTION_REMIND
 * to RemindAlarmReceiver, and the PendingIntent request code identifies the alarm: scheduling
 * again with the same code replaces it, and cancelling rebuilds a matching intent. scheduleRemind
 * pins the reminder's hour and minute to today, then nextTriggerTime moves that time to the next
 * matching day (index 0 = daily, 1 = Monday … 7 = Sunday, as todayIndex returns). Weekday lists
 * use the per-slot clock ids stored in RemindConfig, which cancelRemindAlarms later cancels.
 * Separately, a last-upload timestamp is kept in SharedPreferences per account.
 */
package com.elnoren.mobile.wifi.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.elnoren.mobile.wifi.RemindAlarmReceiver;
import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class RemindAlarmScheduler {

    private final static String TAG = "a";

    /**
     * Eight minutes in milliseconds: 8 × 60 × 1000 = 480000.
     */
    public static final long WINDOW_MILLIS = 8 * 60 * 1000;

    public static final String ACTION_REMIND = "com.elnoren.punch.remind";

    /**
     * The current account's puid is appended, so each account gets its own preferences file.
     */
    private static final String PREFS_NAME_PREFIX = "sp_auto_set_service_";

    private static final String PREF_KEY_TIME = "time_";

    /**
     * 24 × 3600 × 1000 = 86400000, computed in int without overflow.
     */
    public static long DAY_MILLIS = 24 * 3600 * 1000;

    /**
     * 7 × 86400000 = 604800000. It depends on DAY_MILLIS already being initialized, which the
     * declaration order ensures.
     */
    private static long WEEK_MILLIS = 7 * DAY_MILLIS;

    /**
     * 保存自动上传打卡
     */
    public static void saveLastTime(Context context) {
        // Requires a current account with a puid. apply() stores the timestamp asynchronously.
        SharedPreferences.Editor preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(),
                        Context.MODE_PRIVATE).edit();

        if (preferences != null) {
            preferences.putLong(PREF_KEY_TIME, System.currentTimeMillis()).apply();
        }

    }

    /**
     * Returns 0 when nothing has been saved yet for the current account.
     */
    public static long getLastTime(Context context) {
        return context
                .getApplicationContext()
                .getSharedPreferences(PREFS_NAME_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(),
                        Context.MODE_PRIVATE)
                .getLong(PREF_KEY_TIME, 0);
    }

    /**
     * 安排闹钟
     *
     * @param indexDay 闹钟对应的星期几（0 表示每天）
     * @param millis   闹钟响铃的时间
     */
    public static void scheduleAlarm(Context context, int indexDay, long millis, long remindId) {

        // millis is passed straight to nextTriggerTime, so it should be a clock time on today's
        // date. The request code is remindId truncated to int. Unlike setAlarmAt, this does not
        // skip past times. On API 23+ the alarm can fire during Doze; before API 19, set() was
        // already exact.
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null != alarmMgr) {
            // 安排闹钟
            Log.i(TAG, "setExactAlarmClock" + remindId);
            Intent alarmIntent = new Intent(context,
                    RemindAlarmReceiver.class);
            alarmIntent.setAction(ACTION_REMIND);
            alarmIntent.putExtra("remindId", remindId);

            PendingIntent pi = PendingIntent.getBroadcast(context,
                    (int) remindId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime(indexDay, millis), pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime(indexDay, millis), pi);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime(indexDay, millis), pi);
            }
        }
    }

    /**
     * Calendar handles month and year rollover, e.g. Jan 31 plus 1 gives Feb 1. Negative counts
     * move backwards.
     */
    public static long addDays(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, day);
        Date newDate = c.getTime();
        Log.i(TAG, WifiPunchUtil.formatDateTime(newDate.getTime()));
        return newDate.getTime();
    }

    /**
     * 根据星期设置其该星期的几号
     *
     * @param toWeek  如果是本周的话就是0，下周是1，以此类推
     */
    public static Date computeWeekdayDate(Date oldDate, int week, int toWeek) {
        Calendar c = Calendar.getInstance();
        c.setTime(oldDate);

        c.add(Calendar.WEEK_OF_YEAR, toWeek);
        if (week == 1) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if (week == 2) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        } else if (week == 3) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        } else if (week == 4) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        } else if (week == 5) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        } else if (week == 6) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        } else if (week == 7) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        return c.getTime();
    }

    /**
     * Returns null when remindTime or happenTime is still in the future, meaning a pending
     * occurrence already exists. Otherwise it schedules alarms and returns the same object with
     * happenTime updated.
     */
    public static RemindInfo scheduleRemind(Context context, RemindInfo remind) {
        long remindTime = remind.getHappenTime();
        if (remind.getRemindTime() > System.currentTimeMillis()) {
            Log.i(TAG, "have set happenTime = " + WifiPunchUtil.formatDateTime(remindTime));
            return null;
        }

        if (remindTime > System.currentTimeMillis()) {
            Log.i(TAG, "have set happenTime = " + WifiPunchUtil.formatDateTime(remindTime));
            return null;
        }

        // A happenTime of 0 means never scheduled, so remindTime is used; from here the variable
        // only feeds the log and any recomputed value.
        if (remindTime == 0) {
            remindTime = remind.getRemindTime();
        }

        Calendar currentCal = Calendar.getInstance();

        Calendar clockCal = Calendar.getInstance();
        int todayIndex = todayIndex();
        // Only the hour and minute are kept. Example: a stored remindTime at 08:30:45 on any date
        // gives today 08:30:00.
        int[] hourMinute = hourMinuteOf(remind.getRemindTime());

        clockCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH),
                currentCal.get(Calendar.DAY_OF_MONTH), hourMinute[0], hourMinute[1], 0);
        long millis = clockCal.getTimeInMillis();

        // The daily path uses index 0, so the trigger is today if still ahead, otherwise tomorrow.
        // The request code is remindId.
        if (remind.getLooperType() == RemindInfo.Looper.EVERY_DAY.ordinal()) {
            long happenTime = nextTriggerTime(0, millis);
            remind.setHappenTime(happenTime);
            setAlarmAt(context, (int) remind.getRemindId(), happenTime);
        } else {
            String repeat = remind.getRepeat();
            // Fetched for both repeat forms. Slot i of the list uses clock id i+1, so up to seven
            // alarms coexist.
            RemindConfig config = RemindRepository.getInstance(context).getRemindConfig(remind.getRemindId());
            // Example: "1,3,5" schedules Monday, Wednesday and Friday. Positions past the seventh
            // keep remindId as their request code.
            if (!StringUtils.isEmpty(repeat) && repeat.contains(",")) {
                String[] split = repeat.split(",");
                for (int i = 0; i < split.length; i++) {

                    int dayIndex = Integer.parseInt(split[i]);
                    long clockId = remind.getRemindId();
                    if (i == 0) {
                        clockId = config.getClockId1();
                    } else if (i == 1) {
                        clockId = config.getClockId2();
                    } else if (i == 2) {
                        clockId = config.getClockId3();
                    } else if (i == 3) {
                        clockId = config.getClockId4();
                    } else if (i == 4) {
                        clockId = config.getClockId5();
                    } else if (i == 5) {
                        clockId = config.getClockId6();
                    } else if (i == 6) {
                        clockId = config.getClockId7();
                    }

                    // setAlarmAt skips times that are not in the future.
                    setAlarmAt(context, (int) clockId, nextTriggerTime(dayIndex, millis));

                    // When today is in the list, happenTime becomes the next listed day, wrapping
                    // to the first. Example: with "1,3,5", Wednesday (3) gives Friday, and Friday
                    // (5) wraps to next Monday. If today is not listed, happenTime is left
                    // unchanged.
                    if (dayIndex == todayIndex) {
                        int nextDayIndex = 0;
                        if (i + 1 < split.length) {
                            nextDayIndex = Integer.parseInt(split[i + 1]);
                        } else {
                            nextDayIndex = Integer.parseInt(split[0]);
                        }
                        // A 0 entry leaves happenTime unchanged instead of treating it as daily.
                        if (nextDayIndex != 0) {
                            remindTime = nextTriggerTime(nextDayIndex, millis);
                            remind.setHappenTime(remindTime);
                        }
                    }

                }
            } else {
                //间隔周期
                int nextLoop = Integer.parseInt(repeat);
                // A single index: 0 behaves as daily, and 1–7 picks a weekday. A null or
                // non-numeric repeat throws NumberFormatException before this line. Only clock id
                // 1 is used.
                remindTime = nextTriggerTime(nextLoop, millis);
                setAlarmAt(context, (int) config.getClockId1(), remindTime);
                remind.setHappenTime(remindTime);
            }
            Log.i(TAG, "happenTime=" + WifiPunchUtil.formatDateTime(remindTime));
        }
        return remind;
    }

    /**
     * FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code before the
     * new one is built. The extra is an int clock id here, while the other two scheduling methods
     * put a long remindId.
     */
    private static void setAlarmAt(Context context, int clockId, long nextTriggerTime) {
        Intent alarmIntent = new Intent(context,
                RemindAlarmReceiver.class);
        alarmIntent.setAction(ACTION_REMIND);
        alarmIntent.putExtra("remindId", clockId);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null == alarmMgr) {
            return;
        }
        PendingIntent pi = PendingIntent.getBroadcast(context,
                clockId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (nextTriggerTime>System.currentTimeMillis()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime, pi);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime, pi);
            }
        }
    }

    /**
     * Same registration as scheduleAlarm, but the hour and minute come from bean.getRemindTime()
     * on today's date with seconds set to 0. indexDay follows nextTriggerTime.
     */
    public static void scheduleRemindAlarm(Context context, int indexDay, RemindInfo bean) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null != alarmMgr) {
            // 安排闹钟
            Log.i(TAG, "setAlarmClock" + bean.getRemindId());
            Intent alarmIntent = new Intent(context,
                    RemindAlarmReceiver.class);
            alarmIntent.setAction(ACTION_REMIND);
            alarmIntent.putExtra("remindId", bean.getRemindId());

            PendingIntent pi = PendingIntent.getBroadcast(context,
                    (int) bean.getRemindId(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            int[] hourMinute = hourMinuteOf(bean.getRemindTime());
            Calendar clockCal = Calendar.getInstance();
            clockCal.set(Calendar.HOUR_OF_DAY, hourMinute[0]);
            clockCal.set(Calendar.MINUTE, hourMinute[1]);
            clockCal.set(Calendar.SECOND, 0);
            long millis = clockCal.getTimeInMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime(indexDay, millis), pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime(indexDay, millis), pi);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP,
                        nextTriggerTime(indexDay, millis), pi);
            }
        }
    }

    /**
     * 将当前的小时、分钟返回，以 HH:MM 形式
     */
    public static int[] currentHourMinute() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }

    /**
     * 将指定时间的小时、分钟返回，以 HH:MM 形式
     */
    public static int[] hourMinuteOf(long millis) {
        Date date = new Date(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }

    /**
     * 获取下次打卡触发的闹钟时间
     */
    private static long nextTriggerTime(int indexDay, long millis) {
        if (indexDay == 0) {
            if (millis > System.currentTimeMillis()) {
                return millis;
            } else {
                return millis + DAY_MILLIS;
            }
        }
        int todayIndex = todayIndex();

        if (indexDay == todayIndex) {
            if (millis > System.currentTimeMillis()) {
                return millis;
            } else {
                return millis + WEEK_MILLIS;
            }
        } else if (indexDay > todayIndex) {
            return millis + (indexDay - todayIndex) * DAY_MILLIS;
        } else {
            return millis + (indexDay - todayIndex + 7) * DAY_MILLIS;
        }
    }

    /**
     * Alarms match by component, action and request code; extras do not take part, so this bare
     * intent finds alarms set with any remindId extra. Zero clock ids are skipped, a missing
     * config cancels nothing, and any exception is only logged.
     */
    public static void cancelRemindAlarms(RemindInfo remindInfo,Context context) {
        try {
            AlarmManager alarmManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);//获取AlarmManager系统服务
            Intent intent = new Intent(context, RemindAlarmReceiver.class);
            intent.setAction(ACTION_REMIND);
            RemindConfig config = RemindRepository.getInstance(context).getRemindConfig(remindInfo.getRemindId());
            if (config == null) {
                return;
            }
            if (config.getClockId1()!=0) {
                cancelAlarm(context, (int) config.getClockId1(), intent,alarmManager);
            }

            if (config.getClockId2()!=0) {
                cancelAlarm(context, (int) config.getClockId2(), intent,alarmManager);
            }

            if (config.getClockId3()!=0) {
                cancelAlarm(context, (int) config.getClockId3(), intent,alarmManager);
            }

            if (config.getClockId4()!=0) {
                cancelAlarm(context, (int) config.getClockId4(), intent,alarmManager);
            }

            if (config.getClockId5()!=0) {
                cancelAlarm(context, (int) config.getClockId5(), intent,alarmManager);
            }

            if (config.getClockId6()!=0) {
                cancelAlarm(context, (int) config.getClockId6(), intent,alarmManager);
            }

            if (config.getClockId7()!=0) {
                cancelAlarm(context, (int) config.getClockId7(), intent,alarmManager);
            }
        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * With flags 0, getBroadcast returns the existing matching PendingIntent or creates an equal
     * one. Either way, cancel() removes alarms registered with a matching one.
     */
    private static void cancelAlarm(Context mContext, int alarmId, Intent intent,AlarmManager alarmManager) {
        Log.i(TAG, "cancelAlarm" + alarmId);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, alarmId, intent, 0);

        if (alarmManager!=null){
            alarmManager.cancel(sender);
        }
    }

    /**
     * Remaps Calendar's Sunday = 1 … Saturday = 7 to Monday = 1 … Sunday = 7. Saturday is the else
     * branch and returns 6.
     */
    public static int todayIndex() {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            return 7;
        } else if (dayOfWeek == Calendar.MONDAY) {
            return 1;
        } else if (dayOfWeek == Calendar.TUESDAY) {
            return 2;
        } else if (dayOfWeek == Calendar.WEDNESDAY) {
            return 3;
        } else if (dayOfWeek == Calendar.THURSDAY) {
            return 4;
        } else if (dayOfWeek == Calendar.FRIDAY) {
            return 5;
        } else {
            return 6;
        }
    }
}
