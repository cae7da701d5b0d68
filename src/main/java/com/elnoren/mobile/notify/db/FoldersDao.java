/*
 * Reads and writes notice-folder rows in the list_noticefolder table, tagging each row with the
 * puid of whichever account is current when the call runs. One shared instance comes from
 * getInstance. Every query and write asks AccountManager for the current puid, so results follow
 * the signed-in account. Reads turn cursors into Folders beans through FOLDERS_MAPPER and
 * BaseDao's query, get and exist helpers, while writes build ContentValues in toContentValues.
 * save chooses update or insert by calling exists first, and saveAll runs save once per element.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

/**
 * 通知文件夹
 */
@NBSInstrumented
public class FoldersDao extends BaseDao {
    private Context context;
    private static FoldersDao instance;
    /**
     * Maps one cursor row to a Folders bean by column name; the puid column that toContentValues
     * writes is never read back, so beans carry only the folder fields.
     */
    public static final RowMapper<Folders> FOLDERS_MAPPER = new AbstractRowMapper<Folders>() {
        @Override
        public Folders mapRow(Cursor cursor) throws SQLiteException {
            return toFolder(cursor);
        }

        public Folders toFolder(Cursor cursor) throws SQLiteException {
            Folders folders = new Folders();
            folders.setId(getInt(cursor, "folderId"));
            folders.setCreaterPuid(getInt(cursor, "createrPuid"));
            folders.setTop(getInt(cursor, "folderTop"));
            folders.setFolderName(getString(cursor, "folderName"));
            folders.setNoticeCount(getInt(cursor, "noticeCount"));
            folders.setOrder(getInt(cursor, "folderOrder"));
            return folders;
        }
    };

    /**
     * Synchronized so two threads cannot both see a null instance and build two DAOs. The
     * application context is kept so the shared instance holds no Activity, and the context passed
     * on any later call is ignored.
     */
    public static synchronized FoldersDao getInstance(Context context) {
        if (instance == null) {
            instance = new FoldersDao(context.getApplicationContext());
        }
        return instance;
    }


    private FoldersDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Counts rows whose createrPuid equals the current account's puid.
     */
    public int count() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String[] args = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()};
        Cursor c;
        // The instanceof test is true for any non-null handle, so in normal use the
        // NBSSQLiteInstrumentation branch is the one taken; the same test recurs in every method
        // below.
        if (!(db instanceof SQLiteDatabase)) {
            c = db.rawQuery("select count(1) from list_noticefolder where createrPuid =?", args);
        } else {
            c = NBSSQLiteInstrumentation.rawQuery(db, "select count(1) from list_noticefolder where createrPuid =?", args);
        }
        // Stays 0 when the cursor is null or empty; count(1) without GROUP BY yields exactly one
        // row, so five matching folders give 5.
        int result = 0;

        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        c.close();
        return result;
    }

    /**
     * Filters on puid, the account the row was stored under, unlike count and findByName, which
     * use createrPuid. A folder stored by this account but created by another appears here but is
     * not counted.
     */
    public List<Folders> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String[] args = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticefolder", null, "puid =?",
                    args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null, "puid =?",
                    args, null, null, null);
        }
        return query(cursor, FOLDERS_MAPPER);
    }


    public Folders findById(String folderId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String[] args = new String[]{folderId, AccountManager.getInstance().getCurrentAccount().getPuid()};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticefolder", null,
                    "folderId =? and puid =?", args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null,
                    "folderId =? and puid =?", args, null, null, null);
        }
        return get(cursor, FOLDERS_MAPPER);
    }


    public List<Folders> findByName(String name) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // The name is wrapped in % for a substring LIKE match, so "work" finds "homework"; any %
        // or _ inside name also acts as a wildcard.
        String[] args = new String[]{"%" + name + "%", AccountManager.getInstance().getCurrentAccount().getPuid()};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticefolder", null, "folderName like ? " +
                    " and createrPuid =?", args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null, "folderName like ? " +
                    " and createrPuid =?", args, null, null, null);
        }
        return query(cursor, FOLDERS_MAPPER);
    }


    /**
     * True only when the returned id is above 0; -1, which SQLiteDatabase.insert gives on failure,
     * yields false.
     */
    public boolean insert(Folders folder) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(folder);
        long id;
        if (!(db instanceof SQLiteDatabase)) {
            id = db.insert("list_noticefolder", null, cv);
        } else {
            id = NBSSQLiteInstrumentation.insert(db, "list_noticefolder", null, cv);
        }
        boolean flag = false;
        if (id > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * False for null or empty input, true otherwise even if some save calls fail, because their
     * results are dropped; the elements are written one by one with no transaction around the
     * loop.
     */
    public boolean saveAll(List<Folders> folders) {
        boolean flag = false;
        if (folders != null && !folders.isEmpty()) {
            for (Folders folder : folders) {
                save(folder);
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Matches on folderId plus the current puid and rewrites every column from the bean, puid
     * included; the int id becomes a string because selection args are strings. True when at least
     * one row changed.
     */
    public boolean update(Folders folders) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(folders);
        int count;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] args = new String[]{folders.getId() + "", puid};
        if (!(db instanceof SQLiteDatabase)) {
            count = db.update("list_noticefolder", cv, "folderId =? and puid =?", args);
        } else {
            count = NBSSQLiteInstrumentation.update(db, "list_noticefolder", cv, "folderId =? and puid =?", args);
        }
        boolean flag = false;
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Uses the same folderId-and-puid match as update, so exists and update agree on which row
     * counts.
     */
    public boolean exists(int folderId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] args = new String[]{folderId + "", puid};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticefolder", null, "folderId =? and puid =?", args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null, "folderId =? and puid =?", args, null, null, null);
        }
        return exist(cursor);
    }

    /**
     * Null gives false; otherwise an existing row is updated and a missing one inserted, as two
     * separate statements with no transaction.
     */
    public boolean save(Folders folders) {
        if (folders == null) {
            return false;
        }
        if (exists(folders.getId())) {
            return update(folders);
        }
        return insert(folders);
    }

    /**
     * Deletes only the current account's rows and returns true whatever number was removed, zero
     * included.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] args = new String[]{puid};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticefolder", "puid =?", args);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticefolder", "puid =?", args);
        }
        return true;
    }

    /**
     * Like deleteAll, returns true even when no row matched.
     */
    public boolean deleteById(String folderId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] args = new String[]{folderId, puid};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticefolder", "folderId =? and puid =?", args);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticefolder", "folderId =? and puid =?", args);
        }
        return true;
    }

    /**
     * puid comes from the account current at call time, not from the bean, so a save after an
     * account switch files the folder under the new account.
     */
    private ContentValues toContentValues(Folders folders) {
        ContentValues cv = new ContentValues();
        cv.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        cv.put("folderId", folders.getId());
        cv.put("createrPuid", folders.getCreaterPuid());
        cv.put("folderTop", folders.getTop());
        cv.put("folderName", folders.getFolderName());
        cv.put("noticeCount", folders.getNoticeCount());
        cv.put("folderOrder", folders.getOrder());
        return cv;
    }
}
