package com.elnoren.mobile.fanya;

import android.content.Context;

import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The in-class (iclass) session of a teacher's voice live: which uid the session runs for, whether
 * it is started, and its operation log. Log entries are kept, one JSON object a line, in the app's
 * files as "iclass_opt_log.txt", each with the uid and the time it was written.
 */
public class FanyaManager {

    static final String LOG_FILE = "iclass_opt_log.txt";

    private static final FanyaManager INSTANCE = new FanyaManager();

    private String iclassUid;
    private Config config;

    private FanyaManager() {
    }

    public static FanyaManager getInstance() {
        return INSTANCE;
    }

    /**
     * The session settings from a voice live's funConfig JSON (funTag, iclassuid, courseId,
     * classId); an unreadable or empty text gives empty settings.
     */
    public static Config buildConfig(String funConfigJson) {
        Config config = new Config();
        if (StringUtils.isBlank(funConfigJson)) {
            return config;
        }
        try {
            JSONObject json = new JSONObject(funConfigJson);
            config.funTag = json.optInt("funTag");
            config.iclassUid = json.optString("iclassuid");
            config.courseId = json.optString("courseId");
            config.classId = json.optString("classId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    public synchronized void setIclassUid(String iclassUid) {
        this.iclassUid = iclassUid;
    }

    public synchronized String getIclassUid() {
        return iclassUid;
    }

    /**
     * Starts the session with the settings; a uid in them replaces the one set before.
     */
    public synchronized void start(Context context, Config config) {
        this.config = config;
        if (config != null && !StringUtils.isBlank(config.iclassUid)) {
            iclassUid = config.iclassUid;
        }
    }

    public synchronized void stop() {
        config = null;
    }

    public synchronized boolean isStarted() {
        return config != null;
    }

    public synchronized Config getConfig() {
        return config;
    }

    /**
     * Writes an operation a page reports (CLIENT_ICLASS_OPT_LOG) to the log.
     */
    public void writeOptLog(Context context, String json) {
        append(context, json);
    }

    /**
     * Writes a live event (start, stop, error) to the log while a session runs.
     */
    public void reportLog(Context context, String json) {
        if (isStarted()) {
            append(context, json);
        }
    }

    private synchronized void append(Context context, String json) {
        if (context == null || StringUtils.isBlank(json)) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("uid", iclassUid == null ? "" : iclassUid);
            entry.put("time", System.currentTimeMillis());
            entry.put("log", json);
            File file = new File(context.getFilesDir(), LOG_FILE);
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(entry.toString());
                writer.write('\n');
            } finally {
                writer.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Settings of an in-class session.
     */
    public static class Config {
        public int funTag;
        public String iclassUid;
        public String courseId;
        public String classId;
    }
}
