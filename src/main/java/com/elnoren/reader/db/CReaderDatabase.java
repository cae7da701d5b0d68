/*
 * One SQLiteOpenHelper per process holds two tables: one row of preferences per user, and one
 * reading record per user and book, each reached through its DAO. Reads run on the calling thread
 * and return null when no row exists. After each write the row is read back and posted, so an
 * observer sees what the table holds, not the object passed in. Entries of the LiveData maps are
 * never removed, so a LiveData once handed out keeps receiving rows for the life of the process.
 */
package com.elnoren.reader.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's own database: the users' reading preferences and their reading records. Each DAO
 * keeps the LiveData it handed out for a key and gives it the new row after each write.
 */
public class CReaderDatabase extends SQLiteOpenHelper {

    private static final String NAME = "creader.db";
    private static final int VERSION = 1;

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built helper to other
     * threads.
     */
    private static volatile CReaderDatabase instance;

    private final PreferenceDao preferenceDao = new PreferenceDao();
    private final ReadingRecordDao readingRecordDao = new ReadingRecordDao();

    public static CReaderDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CReaderDatabase.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton does not hold on to the
                    // caller's own context.
                    instance = new CReaderDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private CReaderDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column but userId and the two font ids has a default of 0. userId is the primary
        // key, so a second insert for the same user fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS preference (userId TEXT PRIMARY KEY NOT NULL, style INTEGER NOT NULL DEFAULT 0,"
                + " textLevel INTEGER NOT NULL DEFAULT 0, brightness INTEGER NOT NULL DEFAULT 0, fontId_ZH TEXT, fontId_EN TEXT,"
                + " pageStyle INTEGER NOT NULL DEFAULT 0)");
        // The composite key allows one record per user and book, and ReadingRecordDao.insert
        // relies on it to find an existing record.
        db.execSQL("CREATE TABLE IF NOT EXISTS readingRecord (userId TEXT NOT NULL, bookId TEXT NOT NULL,"
                + " pageNumber INTEGER NOT NULL DEFAULT 0, pageCount INTEGER NOT NULL DEFAULT 0, location TEXT,"
                + " updateTime INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (userId, bookId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both CREATE statements use IF NOT EXISTS, so an upgrade keeps existing tables and their
        // columns as they are and only creates a missing table.
        onCreate(db);
    }

    public PreferenceDao preferenceDao() {
        return preferenceDao;
    }

    public ReadingRecordDao readingRecordDao() {
        return readingRecordDao;
    }

    private static String key(String userId) {
        // null and "" map to the same key, so they share one row and one LiveData in both DAOs.
        return userId == null ? "" : userId;
    }

    public class PreferenceDao {

        private final Map<String, MutableLiveData<Preference>> live = new HashMap<>();

        public LiveData<Preference> getLive(String userId) {
            MutableLiveData<Preference> data;
            // The map lookup and insert are locked together, so two callers for the same user get
            // the same LiveData. The database read below runs outside the lock.
            synchronized (live) {
                data = live.get(key(userId));
                if (data == null) {
                    data = new MutableLiveData<>();
                    live.put(key(userId), data);
                }
            }
            // The current row, or null when there is none, is posted even to an existing LiveData.
            // postValue delivers it on the main thread after this returns.
            data.postValue(get(userId));
            return data;
        }

        public Preference get(String userId) {
            Cursor cursor = getReadableDatabase().query("preference", null, "userId=?",
                    new String[]{key(userId)}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                Preference p = new Preference();
                p.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
                p.setStyle(cursor.getInt(cursor.getColumnIndexOrThrow("style")));
                p.setTextLevel(cursor.getInt(cursor.getColumnIndexOrThrow("textLevel")));
                p.setBrightness(cursor.getInt(cursor.getColumnIndexOrThrow("brightness")));
                p.setFontId_ZH(cursor.getString(cursor.getColumnIndexOrThrow("fontId_ZH")));
                p.setFontId_EN(cursor.getString(cursor.getColumnIndexOrThrow("fontId_EN")));
                p.setPageStyle(cursor.getInt(cursor.getColumnIndexOrThrow("pageStyle")));
                return p;
            } finally {
                cursor.close();
            }
        }

        /** Returns the new row id, or -1 when a row for the user exists already. */
        public long insert(Preference p) {
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted, for example on a
            // duplicate userId. changed still runs and posts whatever row is stored.
            long id = getWritableDatabase().insert("preference", null, values(p));
            changed(p.getUserId());
            return id;
        }

        /** Returns the number of rows changed. */
        public int update(Preference p) {
            // Matches by the same null-to-empty key as values, so updating a Preference with a
            // null user id changes the "" row. It returns 0 when the user has no row yet.
            int n = getWritableDatabase().update("preference", values(p), "userId=?", new String[]{key(p.getUserId())});
            changed(p.getUserId());
            return n;
        }

        /** The same as update: every stored setting is replaced by the given one. */
        public int modify(Preference p) {
            return update(p);
        }

        private ContentValues values(Preference p) {
            ContentValues values = new ContentValues();
            values.put("userId", key(p.getUserId()));
            values.put("style", p.getStyle());
            values.put("textLevel", p.getTextLevel());
            values.put("brightness", p.getBrightness());
            values.put("fontId_ZH", p.getFontId_ZH());
            values.put("fontId_EN", p.getFontId_EN());
            values.put("pageStyle", p.getPageStyle());
            return values;
        }

        private void changed(String userId) {
            MutableLiveData<Preference> data;
            synchronized (live) {
                data = live.get(key(userId));
            }
            if (data != null) {
                data.postValue(get(userId));
            }
        }
    }

    public class ReadingRecordDao {

        private final Map<String, MutableLiveData<ReadingRecord>> live = new HashMap<>();

        public LiveData<ReadingRecord> getLive(String userId, String bookId) {
            MutableLiveData<ReadingRecord> data;
            synchronized (live) {
                // The LiveData key joins user and book with a newline, so user u1 and book b7 give
                // u1, a newline, then b7.
                data = live.get(key(userId) + "\n" + bookId);
                if (data == null) {
                    data = new MutableLiveData<>();
                    live.put(key(userId) + "\n" + bookId, data);
                }
            }
            data.postValue(get(userId, bookId));
            return data;
        }

        public ReadingRecord get(String userId, String bookId) {
            Cursor cursor = getReadableDatabase().query("readingRecord", null, "userId=? AND bookId=?",
                    new String[]{key(userId), bookId}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                ReadingRecord r = new ReadingRecord();
                r.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
                r.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("bookId")));
                r.setPageNumber(cursor.getInt(cursor.getColumnIndexOrThrow("pageNumber")));
                r.setPageCount(cursor.getInt(cursor.getColumnIndexOrThrow("pageCount")));
                r.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
                r.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("updateTime")));
                return r;
            } finally {
                cursor.close();
            }
        }

        /**
         * Returns the new row id, or -1 when the user has a record of the book already (made meanwhile:
         * it is updated, if older).
         */
        public long insert(ReadingRecord r) {
            // With CONFLICT_IGNORE, a duplicate (userId, bookId) returns -1 instead of failing.
            // The record then goes through update, which only replaces a stored record that is not
            // newer.
            long id = getWritableDatabase().insertWithOnConflict("readingRecord", null, values(r), SQLiteDatabase.CONFLICT_IGNORE);
            if (id == -1) {
                update(r);
            }
            changed(r);
            return id;
        }

        /**
         * Returns the number of rows changed. A record made before the stored one (saved on another
         * thread, later) leaves it.
         */
        public int update(ReadingRecord r) {
            // The time condition keeps the newest record. With 1500 stored, a record of time 1200
            // changes no row and returns 0, while one of 1500 or later replaces it.
            int n = getWritableDatabase().update("readingRecord", values(r), "userId=? AND bookId=? AND updateTime<=?",
                    new String[]{key(r.getUserId()), r.getBookId(), String.valueOf(r.getUpdateTime())});
            changed(r);
            return n;
        }

        private ContentValues values(ReadingRecord r) {
            // A time of 0 is replaced by now on the record itself, before insert's fallback update
            // reads it, so both statements compare the same time.
            if (r.getUpdateTime() == 0) {
                r.setUpdateTime(System.currentTimeMillis());
            }
            ContentValues values = new ContentValues();
            values.put("userId", key(r.getUserId()));
            values.put("bookId", r.getBookId());
            values.put("pageNumber", r.getPageNumber());
            values.put("pageCount", r.getPageCount());
            values.put("location", r.getLocation());
            values.put("updateTime", r.getUpdateTime());
            return values;
        }

        private void changed(ReadingRecord r) {
            MutableLiveData<ReadingRecord> data;
            synchronized (live) {
                data = live.get(key(r.getUserId()) + "\n" + r.getBookId());
            }
            if (data != null) {
                // The row is read back rather than posting r, since an update that lost to a newer
                // stored record leaves that newer one in the table.
                data.postValue(get(r.getUserId(), r.getBookId()));
            }
        }
    }
}
