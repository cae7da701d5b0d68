/*
 * Turns a JSON live record into an Intent for LaunchLiveActivity and starts it, and stores a
 * per-account on/off flag for the live float window. The open methods parse the record into
 * LiveParams, choose the replay or live path, and hand both the raw string and the parsed object
 * to a private builder that fills the extras. The alias methods only forward to these. The
 * float-window pair opens one SharedPreferences file on first use, keeps it in a static field, and
 * keys the flag by the current account's puid.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 直播启动器
 */
@NBSInstrumented
public class LiveLauncher {
    /**
     * Opened on first use by either float-view method from the application context and then
     * reused, so the cached instance never holds an activity.
     */
    private static SharedPreferences prefs;
    public static final String FLOAT_VIEW_PREFS_NAME = "sp_float_view_open_status";
    public static final String FLOAT_VIEW_STATUS_KEY = "sp_key_float_view_open_status";

    public static void openLive(Context context, String strJO, String time) {
        openLiveWithFlags(context, strJO, time, false, false);
    }

    /**
     * Returns quietly when the record is empty, when parsing yields null, or when any exception is
     * thrown, which is only printed, so the caller gets no sign that nothing opened. setNewTask
     * adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity.
     */
    public static void openLiveWithFlags(Context context, String strJO, String time, boolean setNewTask, boolean isStartFromFloatView) {
        if (StringUtils.isEmpty(strJO)) {
            return;
        }
        try {
            // The record is parsed into a JSONObject and written back out before Gson reads it, so
            // malformed JSON throws here and ends in the catch below.
            JSONObject jo = NBSJSONObjectInstrumentation.init(strJO);
            Gson gson = GsonProvider.getGson();
            String json = !(jo instanceof JSONObject) ? jo.toString() : NBSJSONObjectInstrumentation.toString(jo);
            LiveParams p = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class) : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
            if (p == null) {
                return;
            }
            // Only liveState 2 is routed to replay; every other value opens the live path.
            if (p.getLiveState() == 2) {
                launchReplay(context, strJO, p, time, setNewTask, isStartFromFloatView);
            } else {
                launchLive(context, strJO, p, time, setNewTask, isStartFromFloatView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInvite(Context context, String jsonRecord, String url, String filePath) {
        launchInvite(context, jsonRecord, url, filePath);
    }

    public static void openReplay(Context context, String strJO, String time) {
        openReplayWithFlags(context, strJO, time, false, false);
    }

    /**
     * Always takes the replay path, whatever liveState holds, and passes the parsed LiveParams
     * straight to launchReplay.
     */
    public static void openReplayWithFlags(Context context, String strJO, String time, boolean setNewTask, boolean isStartFromFloatView) {
        if (!StringUtils.isEmpty(strJO)) {
            try {
                JSONObject jo = NBSJSONObjectInstrumentation.init(strJO);
                Gson gson = GsonProvider.getGson();
                String json = !(jo instanceof JSONObject) ? jo.toString() : NBSJSONObjectInstrumentation.toString(jo);
                launchReplay(context, strJO, !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class) : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class), time, setNewTask, isStartFromFloatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refuses to start while LiveStateManager reports a live as active, showing its toast instead;
     * the live path does not make this check.
     */
    private static void launchReplay(Context context, String strJO, LiveParams p, String subTitle, boolean setNewTask, boolean isStartFromFloatView) {
        if (LiveStateManager.isLiveActive()) {
            LiveStateManager.showLiveStateToast(context);
            return;
        }
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        // "method" tells LaunchLiveActivity which path to take, and the record travels twice: as
        // the raw string and as the parsed LiveParams.
        intent.putExtra("method", "replay");
        intent.putExtra("liveParamsStr", strJO);
        intent.putExtra("liveParams", p);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("isStartFromFloatView", isStartFromFloatView);
        if (setNewTask) {
            // setFlags replaces rather than adds, so this becomes the only flag on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void launchLive(Context context, String strJO, LiveParams p, String subTitle, boolean setNewTask, boolean isStartFromFloatView) {
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", "live");
        intent.putExtra("liveParamsStr", strJO);
        intent.putExtra("liveParams", p);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("isStartFromFloatView", isStartFromFloatView);
        if (setNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends no LiveParams; the invite record, url and file path go under showInvite, source and
     * sourceKey. It never sets the new-task flag, so the context has to be able to start an
     * activity on its own.
     */
    private static void launchInvite(Context context, String jsonRecord, String url, String filePath) {
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        // Shares method "live" with launchLive, so the extras above are what set an invite launch
        // apart.
        intent.putExtra("method", "live");
        intent.putExtra("showInvite", jsonRecord);
        intent.putExtra("source", url);
        intent.putExtra("sourceKey", filePath);
        context.startActivity(intent);
    }

    /*
     * Callers across the tree use these names for the open methods above.
     */
    public static void startLive(Context context, String strJO, String time) {
        openLive(context, strJO, time);
    }

    public static void startLivePlay(Context context, String strJO, String time) {
        openLive(context, strJO, time);
    }

    public static void launchLive(Context context, String strJO, String time) {
        openLive(context, strJO, time);
    }

    public static void startReplay(Context context, String strJO, String time) {
        openReplay(context, strJO, time);
    }

    public static void startLiveReplay(Context context, String strJO, String time) {
        openReplay(context, strJO, time);
    }

    public static void launch(Context context, String jsonRecord, String url, String filePath) {
        openInvite(context, jsonRecord, url, filePath);
    }

    public static void launch(Context context, String strJO, String time, boolean setNewTask, boolean isStartFromFloatView) {
        openLiveWithFlags(context, strJO, time, setNewTask, isStartFromFloatView);
    }

    public static void openLiveReplay(Context context, String strJO, String time, boolean setNewTask, boolean isStartFromFloatView) {
        openReplayWithFlags(context, strJO, time, setNewTask, isStartFromFloatView);
    }

    /**
     * Writes with commit, which blocks the calling thread until the value is stored; its boolean
     * result is ignored.
     */
    public static void setFloatViewOpen(Context context, boolean isOpen) {
        Context appContext = context.getApplicationContext();
        if (prefs == null) {
            prefs = appContext.getSharedPreferences(FLOAT_VIEW_PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Appending the puid gives each account its own key, so switching accounts reads a
        // different flag. getCurrentAccount() is dereferenced directly, so a current account must
        // exist.
        String key = FLOAT_VIEW_STATUS_KEY + AccountManager.getInstance().getCurrentAccount().getPuid();
        //设置isOpen值
        prefs.edit().putBoolean(key, isOpen).commit();
    }

    /**
     * Must build the key exactly as setFloatViewOpen does, or the stored choice would never be
     * found.
     */
    public static boolean isFloatViewOpen(Context context) {
        Context appContext = context.getApplicationContext();
        if (prefs == null) {
            prefs = appContext.getSharedPreferences(FLOAT_VIEW_PREFS_NAME, Context.MODE_PRIVATE);
        }
        String key = FLOAT_VIEW_STATUS_KEY + AccountManager.getInstance().getCurrentAccount().getPuid();
        //默认开启直播浮窗
        return prefs.getBoolean(key, true);
    }
}
