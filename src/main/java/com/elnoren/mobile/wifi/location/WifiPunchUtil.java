/*
 * Static helpers for Wi-Fi punching. They keep per-account settings in SharedPreferences, format
 * and compare times, and build bracketed key-value strings from punch fields. They also read
 * Wi-Fi, network and location state, post reminder notifications, and build weekday labels and
 * WeekBean lists. Accounts are kept apart by a puid, used either in a preferences file name or as
 * a key suffix; most settings methods take it from the current account, which must then be
 * non-null. The setters' values are read back by their getters, including inside
 * isPunchIntervalExpired and isInQuickPunchWindow. On Android O and later,
 * showPunchReminderNotification registers its channel before posting, and deleteReminderChannel
 * removes that same channel id.
 */
package com.elnoren.mobile.wifi.location;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.study.device.StudyAccountProvider;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.wifi.AttWifiCard;
import com.elnoren.mobile.wifi.ReminderDialogActivity;
import com.elnoren.mobile.wifi.WiFiPunchMainActivity;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.bean.WeekBean;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Every member is static and the class keeps no instance state; the only shared state lives in
 * SharedPreferences files and in the two public static flags below, which last as long as the
 * process.
 */
public class WifiPunchUtil {

    /**
     * Log tag used by both Log.e in getLocalWlanMacAddress and Log.i in getDeviceInfo.
     */
    private static final String TAG = "l";

    /**
     * Intent extra keys that startPunchMainActivity writes; whatever reads that intent has to use
     * these same strings.
     */
    public static final String WIFI_CARD_EXTRA = "wifiCard";
    public static final String VIEW_RECORD_EXTRA = "viewRecord";

    //打卡间隔30S
    public static final int PUNCH_INTERVAL_MS = 30 * 1000;
    //打卡类型
    public static final int PUNCH_MODE_NORMAL = 1;//正常打卡模式
    public static final int PUNCH_MODE_QUICK = 2;//快速打卡模式

    /**
     * The value startPunchMainActivity puts under VIEW_RECORD_EXTRA.
     */
    public static final int PUNCH_TYPE_DEFAULT = 1;

    //广播
    public static final  String DELETE_WIFI_ACTION = "com.elnoren.wifipunch.deletewifi";
    /**
     * Broadcast action strings; a sender and a receiver only match when both use exactly these
     * values.
     */
    public static  final String WIFI_STATE_CHANGE_ACTION = "com.elnoren.wifi.statechange";

    /**
     * Plain public static fields, so every caller in the process shares one value, and a fresh
     * process starts with both at false.
     */
    public static boolean sRemindShownFlag = false;//是否在本次wifi连接过程中已经显示过提醒框
    public static boolean sRecordingFlag = false;//是否正在录音

    /**
     * One preferences file per account: the file name is this prefix plus the puid, and
     * KEY_LAST_PUNCH_TIME is the only key written to it here.
     */
    private static final String SP_WIFI_PUNCH_PREFIX = "sp_wifi_punch_";
    private static final String KEY_LAST_PUNCH_TIME = "last_punch_time";

    /**
     * All quick-punch settings share one file; each key is one of the prefixes below plus the
     * current account's puid, so several accounts on one device keep separate values.
     */
    private static final String SP_WIFI_QUICK_PUNCH = "sp_wifi_quick_punch_";
    private static final String QUICK_PUNCH_KEY_PREFIX = "quick_punch_";
    private static final String QUICK_PUNCH_START_KEY_PREFIX = "quick_punch_time_start_";
    private static final String QUICK_PUNCH_END_KEY_PREFIX = "quick_punch_time_end_";
    /**
     * The red-dot flags also share one file, keyed by prefix plus the current puid, in the same
     * way as the quick-punch keys.
     */
    private static final String SP_RED_DOT = "sp_red_dot";
    private static final String RED_DOT_KEY_PREFIX = "red_dot_";
    private static final String AUTO_PUNCH_RED_DOT_KEY_PREFIX = "auto_punch_red_dot_";
    /**
     * Channel id used for the notification builder, for creating the channel and for deleting it;
     * a changed value would leave any channel registered under the old id in place.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "20190409172500";
    /**
     * Placed inside brackets by getSignatureTag and stored on the forwarded card by
     * sendPunchRecordToForward.
     */
    private static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";
    /**
     * Set as both the attachment type and the source type when a punch record is forwarded.
     */
    private static final int ATTACHMENT_TYPE_CLOCK_IN = 43;

    //区分office助手
    private static final String SIGN_OFFICE_APP = "officeApp";

    /**
     * Channel name the system shows in its notification settings on Android O and later.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "打卡提醒";

    /**
     * 保存上次的打卡时间
     *
     * @param puid 用于区分账号
     */
    public static void saveLastPunchTime(Context context, String puid, long time) {
        Context appContext = context.getApplicationContext();
        //SharedPreferences
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_PUNCH_PREFIX + puid, Context.MODE_PRIVATE);
        // When the editor is null, nothing is saved and the call returns silently.
        SharedPreferences.Editor editor = sp.edit();
        if (null == editor) {
            return;
        }
        // apply() updates the in-memory value at once and writes to disk in the background, so
        // getLastPunchTime in the same process sees the new time immediately.
        editor.putLong(KEY_LAST_PUNCH_TIME, time).apply();
    }

    public static long getLastPunchTime(Context context, String puid) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_PUNCH_PREFIX + puid, Context.MODE_PRIVATE);
        // Returns 0 for an account that has never saved a time, which makes isPunchIntervalExpired
        // report the interval as expired.
        return sp.getLong(KEY_LAST_PUNCH_TIME, 0L);
    }

    /**
     * 设置是否启用快速打卡
     */
    public static void setQuickPunchEnabled(Context context, boolean isEnable) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_QUICK_PUNCH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (null == editor) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // The current account must be non-null here; its puid suffix is what separates one
        // account's setting from another's in the shared file.
        editor.putBoolean(QUICK_PUNCH_KEY_PREFIX + account.getPuid(), isEnable).apply();
    }


    /**
     * 设置快速打开开始时间
     */
    public static void setQuickPunchStartTime(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_QUICK_PUNCH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (null == editor) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Stored exactly as passed; isInQuickPunchWindow later expects the form hour,minute, for
        // example 8,30.
        editor.putString(QUICK_PUNCH_START_KEY_PREFIX + account.getPuid(), time).apply();
    }

    /**
     * 设置快速打开结束时间
     */
    public static void setQuickPunchEndTime(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_QUICK_PUNCH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (null == editor) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Same key scheme as the start time, with the end prefix; isInQuickPunchWindow parses this
        // string as the window's upper bound.
        editor.putString(QUICK_PUNCH_END_KEY_PREFIX + account.getPuid(), time).apply();
    }


    public static String getQuickPunchStartTime(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_QUICK_PUNCH, Context.MODE_PRIVATE);
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Empty string when nothing has been saved for this account, which makes
        // isInQuickPunchWindow fall back to its default bound.
        return sp.getString(QUICK_PUNCH_START_KEY_PREFIX + account.getPuid(), "");
    }

    public static String getQuickPunchEndTime(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_QUICK_PUNCH, Context.MODE_PRIVATE);
        Account account = AccountManager.getInstance().getCurrentAccount();
        return sp.getString(QUICK_PUNCH_END_KEY_PREFIX + account.getPuid(), "");
    }

    public static boolean isQuickPunchEnabled(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_WIFI_QUICK_PUNCH, Context.MODE_PRIVATE);
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Defaults to false, so quick punch is off for any account that never called
        // setQuickPunchEnabled.
        return sp.getBoolean(QUICK_PUNCH_KEY_PREFIX + account.getPuid(), false);
    }

    /**
     *  记录是否已经显示过红点
     */
    public static void setRedDotShown(Context context, boolean redDot) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_RED_DOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (null == editor) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Writes whatever value is passed, so callers can both set and clear the flag through this
        // one method.
        editor.putBoolean(RED_DOT_KEY_PREFIX + account.getPuid(),
                redDot).apply();
    }

    /**
     *  标记自动打卡成功之后显示红点
     */
    public static void setAutoPunchRedDot(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_RED_DOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (null == editor) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Always writes true; isAutoPunchRedDot reads the same key back for the current account.
        editor.putBoolean(AUTO_PUNCH_RED_DOT_KEY_PREFIX + account.getPuid(),
                true).apply();
    }

    public static boolean isAutoPunchRedDot(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_RED_DOT, Context.MODE_PRIVATE);

        Account account = AccountManager.getInstance().getCurrentAccount();
        // False until setAutoPunchRedDot has been called while the current account was logged in
        // under this puid.
        return sp.getBoolean(AUTO_PUNCH_RED_DOT_KEY_PREFIX + account.getPuid(), false);
    }

    public static boolean isRedDotShown(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_RED_DOT, Context.MODE_PRIVATE);

        Account account = AccountManager.getInstance().getCurrentAccount();
        // False until setRedDotShown(true) has been called for the current account.
        return sp.getBoolean(RED_DOT_KEY_PREFIX + account.getPuid(), false);
    }


    /**
     * 检查是否大于指定的间隔
     */
    public static boolean isPunchIntervalExpired(final Context context, String puid) {
        // Strict greater-than against 30000 ms. A punch saved at 10:00:00.000 gives false at
        // exactly 10:00:30.000 and true one millisecond later. With no stored time the subtraction
        // is from 0, so the result is true.
        long curTimeMs = System.currentTimeMillis();
        long lastPunchTime = getLastPunchTime(context, puid);
        return curTimeMs - lastPunchTime > PUNCH_INTERVAL_MS;
    }

    public static String  formatTime(long timeMs) {
        // Each call builds its own SimpleDateFormat, so concurrent callers share no formatter
        // state; HH is the 24-hour clock in the default time zone, so 2:05:09 pm prints as
        // 14:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(timeMs);
        return sdf.format(date);
    }

    public static long  getBeijingTimeMillis() {
        Calendar c = Calendar.getInstance();
        TimeZone timeZone= TimeZone.getTimeZone("GMT+8");
        c.setTimeZone(timeZone);
        return c.getTimeInMillis();
    }

    /**
     * A punch record can be punched again only on the day it was made.
     */
    public static boolean canUpdatePunch(long insertTime) {
        // Zero or negative insert times, as for a record never saved, are rejected before any date
        // comparison.
        return insertTime > 0 && isSameDay(insertTime);
    }

    public static boolean  isSameDay(long timeMs) {
        // Compares yyyy-MM-dd strings in the default time zone, so two times on the same local day
        // match whatever their hours, while 23:59 and 00:01 of the next day do not.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = sdf.format(timeMs);
        String todayStr = sdf.format(System.currentTimeMillis());
        return timeStr.equalsIgnoreCase(todayStr);
    }

    public static String formatHourMinute(long timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(timeMs));
    }

    public static String formatHourKey(long timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        // Unlike the other formatters here, this one fixes the zone to GMT+8, so for a given
        // instant the ten-digit yyyyMMddHH key is the same on every device.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));//设置时区到“东八区”
        return sdf.format(new Date(timeMs));
    }

    public static String formatDateTime(long timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(timeMs);
    }

    public static String formatChineseMonth(long timeMs) {
        // The year and month characters are literals in the pattern, so the output is the
        // four-digit year, 年, the two-digit month and 月.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(timeMs);
    }

    public static String formatMonth(long timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(timeMs);
    }

    public static String formatDate(long timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(timeMs);
    }

    public static String formatDotDate(long timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(timeMs);
    }

    public static String getCurrentMonthString() {
        //format下
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        //当前指向的日期
        Calendar current = Calendar.getInstance();
        // Uses the default time zone and the same yyyy-MM pattern as formatMonth, so the two
        // results can be compared as strings.
        return sdf.format(current.getTimeInMillis());
    }

    public static String getCurrentDateString() {
        //format下
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //当前指向的日期
        Calendar current = Calendar.getInstance();
        return  sdf.format(current.getTimeInMillis());
    }

    public static boolean isAfterNow(Date selectedDate) {
        Date today = new Date();
        // Strictly later than this moment; a date equal to now counts as not after.
        return (selectedDate.getTime() > today.getTime());
    }

    public static boolean isToday(String date) {
        // Null or empty input is never today.
        if (StringUtils.isEmpty(date)) return false;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // The argument has to match yyyy-MM-dd exactly, zero padding included; a month written as
        // 3 rather than 03 never equals today's string.
        String todayString = sdf.format(new Date());

        if (date.equalsIgnoreCase(todayString)) {
            return true;
        }
        return false;
    }

    public static boolean isTodayByDayOfYear(long time) {
        try {
            Calendar c1 = Calendar.getInstance();
            Date d1 = new Date(System.currentTimeMillis());
            c1.setTime(d1);

            Calendar c2 = Calendar.getInstance();
            Date d2 = new Date(time);
            c2.setTime(d2);

            // Year and day-of-year together identify one local day; day-of-year alone would also
            // match the same day number in other years.
            if (c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR)) {
                if (c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) == 0) {
                    return true;
                }
            }
        } catch (Exception e) {

        }

        // Reached when the dates differ or when any exception was caught above.
        return false;
    }

    public static int[] parseDateToArray(String date) {
        // Blank input returns null rather than an array, so callers have to check for it.
        if (StringUtils.isBlank(date)) return null;

        int[] dateArray = new int[3];
        // Expects three dash-separated numeric fields; fewer fields throw
        // ArrayIndexOutOfBoundsException and non-numeric ones NumberFormatException.
        String[] eachDate = date.split("-");
        dateArray[0] = Integer.parseInt(eachDate[0]);
        // The month is stored zero-based, as Calendar expects, so a month field of 03 becomes 2
        // while year and day stay as written.
        dateArray[1] = Integer.parseInt(eachDate[1]) - 1;
        dateArray[2] = Integer.parseInt(eachDate[2]);

        return dateArray;
    }

    public static String getPreviousMonthLabel(Context context, CalendarDay day) {
        int year = day.getYear();
        // Adding 1 turns the CalendarDay month, treated here as zero-based, into 1 to 12 for the
        // label.
        int month = day.getMonth() + 1;

        int previousMonth = -1;
        String previousYearStr = "";

        // January wraps to December of the previous year; every other month just goes down by one.
        if (month <= 1) {
            previousMonth = 12;
            previousYearStr = String.valueOf(year - 1);
        } else {
            previousMonth = month - 1;
            previousYearStr = String.valueOf(year);
        }
        // A four-digit year keeps only its last two digits for this label, while getNextMonthLabel
        // passes the full year to its own format resource.
        if (previousYearStr.length() >= 4) {
            previousYearStr = previousYearStr.substring(2, previousYearStr.length());
        }

        // The format resource receives the year as a string and the month as an int, in that
        // order.
        return String.format(context.getApplicationContext().getResources().getString(
                R.string.format_year_month), previousYearStr, previousMonth);
    }

    public static String getNextMonthLabel(Context context, CalendarDay day) {
        int year = day.getYear();
        int month = day.getMonth() + 1;

        int nextMonth = -1;
        String nextYearStr = "";

        // December wraps to January of the following year; every other month goes up by one.
        if (month >= 12) {
            nextMonth = 1;
            nextYearStr = String.valueOf(year + 1);
        } else {
            nextMonth = month + 1;
            nextYearStr = String.valueOf(year);
        }

        return String.format(context.getApplicationContext().getResources().getString(
                R.string.format_next_year_month), nextYearStr, nextMonth);
    }

    /**
     * Each value is wrapped as [key=value] and the keys are appended in alphabetical order, not in
     * parameter order: device comes before duty in the output although duty is the earlier
     * argument. A null String argument appends the text null.
     */
    public static String buildPunchParams(String address, int automatic, String datetime,
                                          String deptId, int duty, String device,
                                          String msign, String lngLat, String uid, int wifiId,
                                          String wifiMac, String wifiName) {
        StringBuilder builder = new StringBuilder();

        builder.append("[address=").append(address).append("]");
        builder.append("[automatic=").append(automatic).append("]");
        builder.append("[datetime=").append(datetime).append("]");
        builder.append("[deptId=").append(deptId).append("]");
        builder.append("[device=").append(device).append("]");
        builder.append("[duty=").append(duty).append("]");
        builder.append("[lngLat=").append(lngLat).append("]");
        builder.append("[msign=").append(msign).append("]");
        // The sign entry is always the fixed SIGN_OFFICE_APP value rather than a parameter.
        builder.append("[sign=").append(SIGN_OFFICE_APP).append("]");
        builder.append("[uid=").append(uid).append("]");
        builder.append("[wifiId=").append(wifiId).append("]");
        builder.append("[wifiMac=").append(wifiMac).append("]");
        builder.append("[wifiName=").append(wifiName).append("]");

        return builder.toString();
    }

    /**
     * Extends the plain form with a fixed [code=-1] entry, punchId under objectId and punchDate
     * under remark, each placed where the alphabetical key order puts it.
     */
    public static String buildPunchParamsWithObjectId(String address, int automatic, String datetime,
                                          String deptId, int duty, String device,
                                          String msign, String lngLat, String uid, int wifiId,
                                          String wifiMac, String wifiName, String punchDate,
                                          String punchId) {
        StringBuilder builder = new StringBuilder();

        builder.append("[address=").append(address).append("]");
        builder.append("[automatic=").append(automatic).append("]");
        builder.append("[code=-1]");
        builder.append("[datetime=").append(datetime).append("]");
        builder.append("[deptId=").append(deptId).append("]");
        builder.append("[device=").append(device).append("]");
        builder.append("[duty=").append(duty).append("]");
        builder.append("[lngLat=").append(lngLat).append("]");
        builder.append("[msign=").append(msign).append("]");
        builder.append("[objectId=").append(punchId).append("]");
        builder.append("[remark=").append(punchDate).append("]");
        builder.append("[sign=").append(SIGN_OFFICE_APP).append("]");
        builder.append("[uid=").append(uid).append("]");
        builder.append("[wifiId=").append(wifiId).append("]");
        builder.append("[wifiMac=").append(wifiMac).append("]");
        builder.append("[wifiName=").append(wifiName).append("]");

        return builder.toString();
    }

    /**
     * Differs from buildPunchParams by dropping automatic and adding the numeric id; the keys stay
     * alphabetical, so id sits between duty and lngLat.
     */
    public static String buildPunchParamsWithId(String address, String datetime,
                                          String deptId, String device, String msign,
                                          int duty, int id, String lngLat, String uid,
                                          int wifiId, String wifiMac, String wifiName
                                          ) {
        StringBuilder builder = new StringBuilder();

        builder.append("[address=").append(address).append("]");
        builder.append("[datetime=").append(datetime).append("]");
        builder.append("[deptId=").append(deptId).append("]");
        builder.append("[device=").append(device).append("]");
        builder.append("[duty=").append(duty).append("]");
        builder.append("[id=").append(id).append("]");
        builder.append("[lngLat=").append(lngLat).append("]");
        builder.append("[msign=").append(msign).append("]");
        builder.append("[sign=").append(SIGN_OFFICE_APP).append("]");
        builder.append("[uid=").append(uid).append("]");
        builder.append("[wifiId=").append(wifiId).append("]");
        builder.append("[wifiMac=").append(wifiMac).append("]");
        builder.append("[wifiName=").append(wifiName).append("]");

        return builder.toString();
    }

    /**
     * Combines the id form with the fixed code entry and the objectId and remark entries; as in
     * buildPunchParamsWithObjectId, remark carries punchDate and objectId carries punchId.
     */
    public static String buildPunchParamsWithIdAndObject(String address, String datetime,
                                                String deptId, String device, String msign,
                                                int duty, int id, String lngLat, String uid,
                                                int wifiId, String wifiMac, String wifiName,
                                                String punchDate, String punchId
    ) {
        StringBuilder builder = new StringBuilder();

        builder.append("[address=").append(address).append("]");
        builder.append("[code=-1]");
        builder.append("[datetime=").append(datetime).append("]");
        builder.append("[deptId=").append(deptId).append("]");
        builder.append("[device=").append(device).append("]");
        builder.append("[duty=").append(duty).append("]");
        builder.append("[id=").append(id).append("]");
        builder.append("[lngLat=").append(lngLat).append("]");
        builder.append("[msign=").append(msign).append("]");
        builder.append("[objectId=").append(punchId).append("]");
        builder.append("[remark=").append(punchDate).append("]");
        builder.append("[sign=").append(SIGN_OFFICE_APP).append("]");
        builder.append("[uid=").append(uid).append("]");
        builder.append("[wifiId=").append(wifiId).append("]");
        builder.append("[wifiMac=").append(wifiMac).append("]");
        builder.append("[wifiName=").append(wifiName).append("]");

        return builder.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the active network is checked; null means there is no default network, which counts
        // as not connected.
        NetworkInfo networkInfo = cmgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Empty input gives empty, and so does any input without a colon, dashed or not; aa:bb:cc
     * becomes aa-bb-cc.
     */
    public static String replaceColonWithDash(String wifiMac) {
        if (StringUtils.isEmpty(wifiMac)) return "";
        if (wifiMac.contains(":")) {
            return wifiMac.replaceAll(":","-");
        }
        return "";
    }

    /**
     * Strips either separator and lower-cases, so AA:BB:CC and AA-BB-CC both become aabbcc; colons
     * are checked first, and input with neither separator gives empty.
     */
    public static String normalizeMacAddress(String wifiMac) {
        if (StringUtils.isEmpty(wifiMac)) return "";
        if (wifiMac.contains(":")) {
            return wifiMac.replaceAll(":","").toLowerCase();
        } else if (wifiMac.contains("-")) {
            return wifiMac.replaceAll("-","").toLowerCase();
        }
        return "";
    }

    public static String getLatLngString(BDLocation location) {
        // An empty address string makes this return empty even when the location has coordinates;
        // otherwise latitude comes first, then longitude, joined by a comma.
        if (null == location || StringUtils.isEmpty(location.getAddrStr())) {
            return "";
        }
        return location.getLatitude() + "," + location.getLongitude();
    }

    public static String getLocationDescriptionOrDefault(BDLocation location, Context context) {
        // A missing location or an empty address gives the localized failure text instead of an
        // empty string.
        if (null == location || StringUtils.isEmpty(location.getAddrStr())) {
            return context.getApplicationContext().getResources().
                    getString(R.string.punch_location_failed);
        }
        // When the location has any POIs, the first POI's name is returned in place of the full
        // address.
        if (CollectionUtils.isEmpty(location.getPoiList()))
            return location.getAddrStr();
        else
            return location.getPoiList().get(0).getName();
    }

    public static String getLocationDescription(BDLocation location) {
        if (null == location || StringUtils.isEmpty(location.getAddrStr())) {
            return "";
        }
        // The first POI name is appended right after the address with no separator; without POIs
        // only the address is returned.
        StringBuilder builder = new StringBuilder(location.getAddrStr());
        if (!CollectionUtils.isEmpty(location.getPoiList()))
            builder.append(location.getPoiList().get(0).getName());
        return builder.toString();
    }

    public static String getPoiLatLngString(PoiInfo poiInfo) {
        if (null == poiInfo) {
            return "";
        }
        // Latitude first, then longitude; poiInfo.location has to be non-null here.
        return poiInfo.location.latitude + "," + poiInfo.location.longitude;
    }

    public static String getWifiNameOf(WiFiBean wiFiBean) {
        if (null == wiFiBean) {
            return "";
        }
        // A null bean gives empty; otherwise the bean's own name is returned as is, which may
        // itself be null.
        return wiFiBean.getWifiName();
    }

    public static String getWifiMacOf(WiFiBean wiFiBean) {
        if (null == wiFiBean) {
            return "";
        }
        return wiFiBean.getWifiMacAddress();
    }

    /**
     * Every double quote is removed, not only an enclosing pair, so a quoted SSID such as "Lab"
     * becomes Lab.
     */
    public static String removeQuotes(String str) {
        if (StringUtils.isEmpty(str)) return "";
        if (str.contains("\"")) {
            return str.replaceAll("\"","");
        }
        // An unquoted name is the network's own, except the system's "<unknown ssid>", which names
        // no network, so the caller falls back to the network's extra info.
        return "<unknown ssid>".equals(str) ? "" : str;
    }

    /**
     * Only the active network is examined: when Wi-Fi is the active network this returns false
     * even if mobile data is also up.
     */
    public static boolean isMobileDataConnected(Context context) {
        boolean isMobile = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info) {
                if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isMobile = info.isConnected();
                }
            }
        }
        return isMobile;
    }

    /**
     * 判断WiFi网络是否可用
     * @param context Context
     */
    public static boolean isWifiNetworkConnected(Context context) {
        // Same logic as isMobileDataConnected for TYPE_WIFI; a null manager or no active network
        // gives false.
        boolean isWifiConnect = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info) {
                if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiConnect = info.isConnected();
                }
            }
        }
        return isWifiConnect;
    }

    /**
     * 获取wlan0网卡的mac地址
     */
    public static String getLocalWlanMacAddress() {
        try {
            // Walks every network interface looking for the one named wlan0, compared ignoring
            // case.
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {

                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface with no hardware address returns empty, not the fixed value at
                    // the end of the method.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A
                        // and 0xFF give 0A:FF: before the trailing colon is removed.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and falls through to the fixed return below, the same value
            // used when no wlan0 interface exists.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        //返回一个默认的mac值
        return "02:00:00:00:00:00";
    }

    public static boolean hasLocationAddress(BDLocation bdLocation){
        return null != bdLocation && !StringUtils.isEmpty(bdLocation.getAddrStr());
    }

    public static WiFiBean getCurrentWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = null;
        if (null != conn) {
            // The Wi-Fi network info is kept only as a second source for the name, used when the
            // SSID comes back empty.
            info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        WifiInfo wifiInfo = null;
        if (null != wm) {
            wifiInfo = wm.getConnectionInfo();
        }
        WiFiBean wifiBean = new WiFiBean();
        String bSSID = null;
        String wifiName = null;
        if (null != wifiInfo) {
            bSSID = wifiInfo.getBSSID();
            wifiName = removeQuotes(wifiInfo.getSSID());
        }
        // When the BSSID equals one of these two fixed values, the device's own wlan0 hardware
        // address from getLocalWlanMacAddress takes its place.
        if (!StringUtils.isEmpty(bSSID) &&  (bSSID.equals("02:00:00:00:00:00") || bSSID.equals("00:00:00:00:00:00"))) {
            bSSID = getLocalWlanMacAddress();
        }
        // Stored with dashes; a null or empty BSSID, or one without colons, is stored as empty.
        wifiBean.setWifiMacAddress(replaceColonWithDash(bSSID));
        // removeQuotes has already turned a missing SSID or the system's <unknown ssid> into
        // empty, which sends control to the fallback branch.
        if (!StringUtils.isEmpty(wifiName)) {
            wifiBean.setWifiName(wifiName);
        } else {
            if (null != info) {
                // The network's extra info stands in for the name; it may itself be quoted, hence
                // the second removeQuotes.
                wifiName = info.getExtraInfo();
            }
            wifiBean.setWifiName(removeQuotes(wifiName));
        }

        return wifiBean;
    }

    public static String getSignatureTag() {
        // Uses the same square-bracket wrapping as the parameter builders, with no key name
        // inside.
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(MD5_KEY).append("]");
        return builder.toString();
    }

    public static void startPunchMainActivity(Context context, AttWifiCard wifiCard) {
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as a service or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VIEW_RECORD_EXTRA, PUNCH_TYPE_DEFAULT);
        intent.putExtra(WIFI_CARD_EXTRA, wifiCard);
        context.startActivity(intent);
    }

    /**
     * 分享查看记录按钮
     */
    public static void sendPunchRecordToForward(final Context context, Account account, String titleDateStr) {
        // A null account or an empty date returns without forwarding anything.
        if (null == account || StringUtils.isEmpty(titleDateStr)) return;

        AttWifiCard wifiCard = new AttWifiCard();
        wifiCard.setClockinDate(titleDateStr);
        wifiCard.setDeptId(account.getFid());
        wifiCard.setUid(account.getPuid());
        // The card's datetime is the GMT+8 hour key from formatHourKey: ten digits of year, month,
        // day and hour.
        String datetime = formatHourKey(System.currentTimeMillis());
        wifiCard.setDatetime(datetime);
        wifiCard.setIconUrl(account.getPic());
        wifiCard.setUrl(FanyaUrls.punchUserListTemplateUrl());
        wifiCard.setUser(account.getName());
        wifiCard.setSign(WifiPunchUtil.SIGN_OFFICE_APP);
        // Title and subject title are formatted from the same resource with the same name, so both
        // hold identical text.
        String subjectTitle = String.format(context.getResources().getString(
                R.string.whose_punch_wifi_record), account.getName());
        wifiCard.setSubjectTitle(subjectTitle);
        wifiCard.setMd5key(MD5_KEY);
        wifiCard.setTitle(String.format(context.getResources().getString(
                R.string.whose_punch_wifi_record), account.getName()));
        wifiCard.setSubjectContent(titleDateStr);
        Attachment attachment = new Attachment();
        // The card is wrapped in an attachment, which is wrapped in the source data; both carry
        // the same type value before ForwardHelper2 starts forwarding.
        attachment.setAtt_ClockIn(wifiCard);
        SourceData sourceData = new SourceData();
        sourceData.setChatAttachment(attachment);
        attachment.setAttachmentType(ATTACHMENT_TYPE_CLOCK_IN);
        sourceData.setSourceType(ATTACHMENT_TYPE_CLOCK_IN);
        ForwardHelper2.startForward(context, sourceData);
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            // Looks only at the single most recent task; the app counts as in the background when
            // that task's top activity belongs to another package.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (!runningTaskInfos.isEmpty()) {
                ComponentName topAct = runningTaskInfos.get(0).topActivity;
                if (!topAct.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        // A missing manager or an empty task list counts as being in the foreground.
        return false;
    }

    public static String[] getDeviceInfo() {
        String []result = new String[3];
        // Index 0 holds the device id, 1 the model and 2 the OS release string; callers read them
        // by position.
        result[0] = StudyAccountProvider.getInstance().getDeviceId();
        result[1] = Build.MODEL;
        result[2] = Build.VERSION.RELEASE;
        Log.i(TAG, String.format("deviceId = %s, model = %s, version = %s", result[0],
                result[1], result[2]));

        return result;
    }

    /**
     * 显示来源于打卡的提醒信息
     */
    public static void showPunchReminderNotification(Context context, RemindInfo remindInfo) {
        NotificationCompat.Builder builder = null;
        // From Android O the builder has to name a channel; the channel itself is registered
        // further down, before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager nothing is built or posted.
        if (null != manager) {
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentText(remindInfo.getContent());
            builder.setWhen(System.currentTimeMillis());
            builder.setContentInfo("");
            // The pattern alternates off and on durations in milliseconds, starting with a wait:
            // one second off, one on, one off, one on.
            long[] patter = {1000, 1000, 1000, 1000};
            builder.setVibrate(patter);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL));

            //设置Notification支持横幅
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_ALL);

            //点击后开启ReminderDialogActivity
            Intent intent = new Intent(context, ReminderDialogActivity.class);
            // Tapping the notification opens the dialog with the RemindInfo parcelled under the
            // key remindInfo, the same key startReminderDialog uses.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putParcelable("remindInfo", remindInfo);
            intent.putExtras(bundle);

            // The remind id, cast from long to int, is the request code, so each reminder gets its
            // own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an existing one with
            // the same id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    (int)remindInfo.getRemindId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Called on every post with vibration on and isChat false, so the channel gets the
                // vibration pattern and no sound.
                createReminderChannel(manager, true, false, NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_MAX);
            }

            // The same int id is the notification id, so a later reminder with that id replaces
            // the one already shown.
            manager.notify((int)remindInfo.getRemindId(), builder.build());
        }
    }

    /**
     * TargetApi only silences lint; NotificationChannel needs Android O, so callers check the SDK
     * level first, as showPunchReminderNotification does.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createReminderChannel(NotificationManager notificationManager, boolean isVibrate, boolean isChat, String CHANNEL_ID, String CHANNEL_NAME, int importance) {
        // create android channel
        NotificationChannel mChannel =
                new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        // Configure the notification channel.
        mChannel.enableLights(true);
        if (isVibrate) {
            mChannel.enableVibration(true);
            long[] patter = {1000, 1000, 1000, 1000};
            mChannel.setVibrationPattern(patter);
        } else {
            mChannel.enableVibration(false);
            // With vibration off the pattern is a single zero.
            long[] patter = {0};
            mChannel.setVibrationPattern(patter);
        }
        // The channel may sound through Do Not Disturb and shows nothing on a secure lock screen.
        mChannel.setBypassDnd(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        // A non-chat channel has its sound cleared; a chat channel keeps the default sound.
        if (!isChat) {
            mChannel.setSound(null,null);
        }
        // With a null manager the channel object is built but never registered.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Needs Android O like createReminderChannel and has no SDK check inside, so callers supply
     * it; deleting the channel also drops the settings the user chose for it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteReminderChannel(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String id = NOTIFICATION_CHANNEL_ID;
        if (null != mNotificationManager) {
            mNotificationManager.deleteNotificationChannel(id);
        }
    }

    public static void startReminderDialog(Context context, RemindInfo remindInfo) {
        //点击后开启ReminderDialogActivity
        Intent intent = new Intent(context, ReminderDialogActivity.class);
        // Same key as the notification path, which passes the object through a Bundle instead.
        intent.putExtra("remindInfo", remindInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP reuses an existing ReminderDialogActivity in the task, closing the activities
        // above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static String formatWeekDays(Context context, String weekStrings) {
        StringBuilder weekBuilder = new StringBuilder();
        // A single day value, or empty input, goes straight to getWeekDayName with no comma
        // handling.
        if (StringUtils.isEmpty(weekStrings) || !weekStrings.contains(",")) {
            weekBuilder.append(getWeekDayName(weekStrings, context));
            return weekBuilder.toString();
        }
        // A comma-separated string equal to the localized working-day or every-day resource text
        // gets one summary label instead of per-day names.
        if (weekStrings.equalsIgnoreCase(context.getResources().
                getString(R.string.working_day_text))) {
            weekBuilder.append(context.getResources().
                    getString(R.string.every_working_day));
            return weekBuilder.toString();
        } else if (weekStrings.equalsIgnoreCase(context.getResources().
                getString(R.string.every_day_text))) {
            weekBuilder.append(context.getResources().getString(R.string.every_day));
        } else {
            // Otherwise each token 1 to 7 maps to its day name, joined with commas in input order;
            // 1,3,5 gives the Monday, Wednesday and Friday labels.
            String[] weeksArray = weekStrings.split(",");
            if (weeksArray.length > 0) {
                for (int i = 0; i < weeksArray.length; i ++) {
                    if (weeksArray[i].equalsIgnoreCase("1")) {
                        weekBuilder.append(context.getResources().getString(R.string.every_mondays));
                    } else if (weeksArray[i].equalsIgnoreCase("2")) {
                        weekBuilder.append(context.getResources().getString(R.string.every_tuesday));
                    } else if (weeksArray[i].equalsIgnoreCase("3")) {
                        weekBuilder.append(context.getResources().getString(R.string.every_wednesday));
                    } else if (weeksArray[i].equalsIgnoreCase("4")) {
                        weekBuilder.append(context.getResources().getString(R.string.every_thursday));
                    } else if (weeksArray[i].equalsIgnoreCase("5")) {
                        weekBuilder.append(context.getResources().getString(R.string.every_friday));
                    } else if (weeksArray[i].equalsIgnoreCase("6")) {
                        weekBuilder.append(context.getResources().getString(R.string.every_saturday));
                    } else if (weeksArray[i].equalsIgnoreCase("7")) {
                        weekBuilder.append(context.getResources().getString(R.string.every_sunday));
                    }
                    if (i != weeksArray.length - 1) {
                        weekBuilder.append(",");
                    }
                }
            }
        }

        return weekBuilder.toString();
    }

    private static String getWeekDayName(String weekString, Context context) {
        // Tokens 1 to 7 mean Monday to Sunday; any other value, empty included, falls back to the
        // every-working-day label.
        if (weekString.equalsIgnoreCase("1")) {
            return context.getResources().getString(R.string.every_mondays);
        } else if (weekString.equalsIgnoreCase("2")) {
            return context.getResources().getString(R.string.every_tuesday);
        } else if (weekString.equalsIgnoreCase("3")) {
            return context.getResources().getString(R.string.every_wednesday);
        } else if (weekString.equalsIgnoreCase("4")) {
            return context.getResources().getString(R.string.every_thursday);
        } else if (weekString.equalsIgnoreCase("5")) {
            return context.getResources().getString(R.string.every_friday);
        } else if (weekString.equalsIgnoreCase("6")) {
            return context.getResources().getString(R.string.every_saturday);
        } else if (weekString.equalsIgnoreCase("7")) {
            return context.getResources().getString(R.string.every_sunday);
        } else {
            return context.getResources().getString(R.string.every_working_day);
        }
    }

    public static List<WeekBean> getWorkWeekBeans(Context context) {
        List<WeekBean> dataList = new ArrayList<>();
        // Five beans with flags 1 to 5, Monday to Friday, all unselected.
        for (int i = 1; i <= 5; i ++) {
            WeekBean weekBean = new WeekBean();
            weekBean.setSelect(0);
            weekBean.setWeekFlag(i);
            if (i == 1) {
                weekBean.setName(context.getResources().getString(R.string.every_mondays));
            } else if (i == 2) {
                weekBean.setName(context.getResources().getString(R.string.every_tuesday));
            } else if (i == 3) {
                weekBean.setName(context.getResources().getString(R.string.every_wednesday));
            } else if (i == 4) {
                weekBean.setName(context.getResources().getString(R.string.every_thursday));
            } else {
                weekBean.setName(context.getResources().getString(R.string.every_friday));
            }
            dataList.add(weekBean);
        }
        return dataList;
    }

    public static List<WeekBean> getAllWeekBeans(Context context) {
        List<WeekBean> dataList = new ArrayList<>();
        // Seven beans with flags 1 to 7, Monday to Sunday, all unselected.
        for (int i = 1; i <= 7; i ++) {
            WeekBean weekBean = new WeekBean();
            weekBean.setSelect(0);
            weekBean.setWeekFlag(i);
            if (i == 1) {
                weekBean.setName(context.getResources().getString(R.string.every_mondays));
            } else if (i == 2) {
                weekBean.setName(context.getResources().getString(R.string.every_tuesday));
            } else if (i == 3) {
                weekBean.setName(context.getResources().getString(R.string.every_wednesday));
            } else if (i == 4) {
                weekBean.setName(context.getResources().getString(R.string.every_thursday));
            } else if (i == 5) {
                weekBean.setName(context.getResources().getString(R.string.every_friday));
            } else if (i == 6) {
                weekBean.setName(context.getResources().getString(R.string.every_saturday));
            } else {
                weekBean.setName(context.getResources().getString(R.string.every_sunday));
            }
            dataList.add(weekBean);
        }
        return dataList;
    }

    //解析前后台设置的提醒时间
    public static List<WeekBean>
    getWeekBeansFromString(Context context,
                           String weekString) {
        List<WeekBean> dataList = new ArrayList<>();
        // weekString has to be non-null. Without a comma one bean is returned; a value outside 1
        // to 7 leaves that bean's flag and name unset.
        if (!weekString.contains(",")) {
            WeekBean weekBean = new WeekBean();
            weekBean.setSelect(0);

            if (weekString.equalsIgnoreCase("1")) {
                weekBean.setWeekFlag(1);
                weekBean.setName(context.getResources().getString(R.string.every_mondays));
            } else if (weekString.equalsIgnoreCase("2")) {
                weekBean.setWeekFlag(2);
                weekBean.setName(context.getResources().getString(R.string.every_tuesday));
            } else if (weekString.equalsIgnoreCase("3")) {
                weekBean.setWeekFlag(3);
                weekBean.setName(context.getResources().getString(R.string.every_wednesday));
            } else if (weekString.equalsIgnoreCase("4")) {
                weekBean.setWeekFlag(4);
                weekBean.setName(context.getResources().getString(R.string.every_thursday));
            } else if (weekString.equalsIgnoreCase("5")) {
                weekBean.setWeekFlag(5);
                weekBean.setName(context.getResources().getString(R.string.every_friday));
            } else if (weekString.equalsIgnoreCase("6")) {
                weekBean.setWeekFlag(6);
                weekBean.setName(context.getResources().getString(R.string.every_saturday));
            } else if (weekString.equalsIgnoreCase("7")) {
                weekBean.setWeekFlag(7);
                weekBean.setName(context.getResources().getString(R.string.every_sunday));
            }
            dataList.add(weekBean);
            return dataList;
        }
        // Every token has to be a plain integer: Integer.parseInt throws on a spaced token as in
        // 1, 2 or on the empty token between two adjacent commas. A number outside 1 to 7 keeps
        // its flag but gets no name.
        String[] weekArray = weekString.split(",");
        for (int i = 0 ; i  < weekArray.length; i ++) {
            WeekBean weekBean = new WeekBean();
            weekBean.setSelect(0);
            weekBean.setWeekFlag(Integer.parseInt(weekArray[i]));
            if (weekArray[i].equalsIgnoreCase("1")) {
                weekBean.setName(context.getResources().getString(R.string.every_mondays));
            } else if (weekArray[i].equalsIgnoreCase("2")) {
                weekBean.setName(context.getResources().getString(R.string.every_tuesday));
            } else if (weekArray[i].equalsIgnoreCase("3")) {
                weekBean.setName(context.getResources().getString(R.string.every_wednesday));
            } else if (weekArray[i].equalsIgnoreCase("4")) {
                weekBean.setName(context.getResources().getString(R.string.every_thursday));
            } else if (weekArray[i].equalsIgnoreCase("5")) {
                weekBean.setName(context.getResources().getString(R.string.every_friday));
            } else if (weekArray[i].equalsIgnoreCase("6")) {
                weekBean.setName(context.getResources().getString(R.string.every_saturday));
            } else if (weekArray[i].equalsIgnoreCase("7")) {
                weekBean.setName(context.getResources().getString(R.string.every_sunday));
            }
            dataList.add(weekBean);
        }

        return dataList;
    }

    //判断当前时刻是否在区间内,精确到分钟
    public static boolean isInQuickPunchWindow(Context context) {
        String startTime = getQuickPunchStartTime(context);
        String endTime = getQuickPunchEndTime(context);
        // Defaults of 6:00 and 18:00 apply to any bound whose stored string is blank or has no
        // comma.
        int[] startArray = {6, 0};
        int[] endArray = {18, 0};
         if (!StringUtils.isBlank(startTime) && startTime.contains(",")) {
            String[] splitTime = startTime.split(",");
            // The stored form is hour,minute, so 8,30 becomes hour 8 and minute 30; a non-numeric
            // part throws NumberFormatException.
            startArray[0] = Integer.parseInt(splitTime[0]);
            startArray[1] = Integer.parseInt(splitTime[1]);
        }
        if (!StringUtils.isBlank(endTime) && endTime.contains(",")) {
            String[] splitTime = endTime.split(",");
            endArray[0] = Integer.parseInt(splitTime[0]);
            endArray[1] = Integer.parseInt(splitTime[1]);
        }

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // Both bounds are placed on today's date with seconds at zero, so the window cannot cross
        // midnight; a start later than the end matches no time.
        start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                startArray[0], startArray[1], 0);
        end.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                endArray[0], endArray[1], 0);

       // Both ends are inclusive: with the defaults, 6:00:00 and 17:59 both fall inside.
       return start.getTimeInMillis() <= now.getTimeInMillis()
               && now.getTimeInMillis() <= end.getTimeInMillis();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.
                getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationAvailable = false;
        if (null != locationManager) {
            // Location counts as enabled when either GPS or the network provider is on; a null
            // manager gives false.
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            isLocationAvailable = gpsEnabled || networkEnabled;
        }
        return isLocationAvailable;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            // Reports whether the Wi-Fi radio is on, not whether a network is connected;
            // isWifiNetworkConnected checks the connection.
            return wifiManager.isWifiEnabled();
        }
        return false;
    }
}
