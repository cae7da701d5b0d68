package com.selnevio.database;

import android.content.Context;

import com.selnevio.core.xutils.DbManager;

/**
 * Where the voice notes, their audio items and upload/combine tasks are stored: one database,
 * opened through {@code x.getDb(VoiceNoteDatabase.getInstance().getDatabase(context))}.
 */
public class VoiceNoteDatabase {
    private static final String DB_NAME = "voicenote.db";
    private static final int DB_VERSION = 1;
    private static VoiceNoteDatabase instance;

    private DbManager.DaoConfig config;

    private VoiceNoteDatabase() {
    }

    public static synchronized VoiceNoteDatabase getInstance() {
        if (instance == null) {
            instance = new VoiceNoteDatabase();
        }
        return instance;
    }

    public synchronized DbManager.DaoConfig getDatabase(Context context) {
        if (config == null) {
            config = new DbManager.DaoConfig(context).setDbName(DB_NAME).setDbVersion(DB_VERSION);
        }
        return config;
    }
}
