/*
 * Records named usage events. Each public recorder passes a fixed event name, with optional
 * params, to onEvent. onEvent writes a debug log line and adds one to a counter for that name in
 * the private "statistics" SharedPreferences, and getEventCount reads the counter back. init
 * should run before any event is recorded with a null context: appContext is the fallback, and
 * until it is set such events are logged but not counted. Counts are keyed by event name alone, so
 * calls with different params for the same event share one count.
 */
package com.gartetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Usage events of pages (opened, resumed, paused, played...). Each event is logged and counted in the
 * "statistics" preferences under its name, so the statistics upload can report how often it happened.
 */
public class ActivityUtils2 {

    private static final String TAG = "ActivityUtils2";
    public static final String PREFS_NAME = "statistics";

    /**
     * Fallback context for onEvent when the caller passes null; it stays null until init receives
     * a non-null context.
     */
    private static Context appContext;

    private ActivityUtils2() {
    }

    /** Keeps the application context for events recorded without one. */
    public static void init(Context context) {
        if (context != null) {
            // Prefers the application context so the static field does not hold on to an activity,
            // and keeps the given context when it has no application context.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Logs the event and adds one to its count; the params are logged only. */
    static void onEvent(Context context, String event, String params) {
        Context ctx = context != null ? context : appContext;
        // The log line is written before the null check, so an event is still logged when there is
        // no context to count it with.
        LogUtil.d(TAG, params == null ? event : event + " " + params);
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first event stores 1. apply() saves to disk in the
        // background but updates the in-memory value at once, so a getEventCount right afterwards
        // already sees the new count.
        sp.edit().putInt(event, sp.getInt(event, 0) + 1).apply();
    }

    /** How often the event was recorded. */
    public static int getEventCount(Context context, String event) {
        // Unlike onEvent, this does not fall back to appContext; an event never recorded gives 0.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(event, 0);
    }

    public static void onExternalActivityStarted(Context context) {
        onEvent(context, "external_activity", null);
    }

    public static void closeDialog(Context context) {
        onEvent(context, "scan_dialog_closed", null);
    }

    public static void openWebUrl(Context context, String params) {
        // Counted under "open_book", not under a name matching the method; the params only reach
        // the log.
        onEvent(context, "open_book", params);
    }

    public static void openVideoDetail(Context context, String params) {
        onEvent(context, "video_detail", params);
    }

    public static void openChannelVideo(Context context, String params) {
        onEvent(context, "channel_video", params);
    }

    public static void openHotVideo(Context context, String params) {
        onEvent(context, "hot_video", params);
    }

    public static void openAudioSeries(Context context, String params) {
        onEvent(context, "audio_series", params);
    }

    public static void openVideoById(Context context, String params) {
        onEvent(context, "video_by_id", params);
    }

    public static void openAudio(Context context, String params) {
        onEvent(context, "audio", params);
    }

    public static void onPageResume(Context context) {
        onEvent(context, "page_resume", null);
    }

    public static void onPagePause(Context context) {
        onEvent(context, "page_pause", null);
    }

    public static void onChannelPlay(Context context) {
        onEvent(context, "channel_play", null);
    }

    public static void onChannelOpened(Context context) {
        onEvent(context, "channel_opened", null);
    }

    public static void onIsbnInputShown(Context context) {
        onEvent(context, "isbn_input", null);
    }

    public static void onScanResultReceived(Context context) {
        onEvent(context, "scan_result", null);
    }

    public static void onEditModeEntered(Context context) {
        onEvent(context, "edit_mode", null);
    }
}
