/*
 * Persists ChatFromInfo rows in the ChatFromInfo table through a process-wide singleton, keyed by
 * uid and by the puid of the account signed in at call time. Writes stamp that account into
 * mypuid, and every uid lookup filters on it, so the same uid can hold one row per account;
 * clearAll still removes rows of all accounts. saveInfo picks update or insert from existsByUid,
 * and insertInfo, updateInfo, saveInfo and clearAll share the instance lock.
 */
package com.elnoren.mobile.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.chat.bean.ChatFromInfo;
import com.elnoren.mobile.dao.ChatDbDao;
import com.elnoren.study.account.AccountManager;

public class ChatFromInfoDao extends ChatDbDao {
    private static ChatFromInfoDao instance;

    /**
     * Stores the application context rather than the caller's, so the long-lived singleton does
     * not hold an Activity.
     */
    public static synchronized ChatFromInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatFromInfoDao(context.getApplicationContext());
        }

        return instance;
    }

    private ChatFromInfoDao(Context context) {
        super(context);
    }

    private String tableName() {
        return "ChatFromInfo";
    }

    /**
     * Reads puid, uid, type and data_info back into a new bean; the mypuid column is written but
     * never mapped.
     */
    public static final RowMapper<ChatFromInfo> ROW_MAPPER = new AbstractRowMapper<ChatFromInfo>() {
        @Override
        public ChatFromInfo mapRow(Cursor cursor) throws SQLiteException {
            return toChatFromInfo(cursor);
        }

        public ChatFromInfo toChatFromInfo(Cursor cursor) throws SQLiteException {
            ChatFromInfo info = new ChatFromInfo();
            info.setPuid(getString(cursor, "puid"));
            info.setUid(getString(cursor, "uid"));
            info.setType(getInt(cursor, "type"));
            info.setDataInfo(getString(cursor, "data_info"));

            return info;
        }
    };

    private ContentValues toContentValues(ChatFromInfo info) {
        ContentValues contentValues = new ContentValues();

        // Needs a signed-in account, since getCurrentAccount() is dereferenced here with no null
        // check.
        contentValues.put("mypuid", AccountManager.getInstance().getCurrentAccount().getPuid());
        contentValues.put("uid", info.getUid());
        contentValues.put("puid", info.getPuid());
        contentValues.put("type", info.getType());
        contentValues.put("data_info", info.getDataInfo());

        return contentValues;
    }

    // Rows are scoped to the current account.
    private String uidSelection() {
        return "uid = ? and mypuid = ?";
    }

    private String[] uidSelectionArgs(String uid) {
        return new String[] {uid, String.valueOf(AccountManager.getInstance().getCurrentAccount().getPuid())};
    }

    public boolean insertInfo(ChatFromInfo info) {
        synchronized (this) {
            SQLiteDatabase sqLiteDatabase = databaseHelper.getWriteDatabase();
            ContentValues contentValues = toContentValues(info);
            return sqLiteDatabase.insert(tableName(), null, contentValues) > 0;
        }
    }

    public boolean updateInfo(ChatFromInfo info) {
        synchronized (this) {
            SQLiteDatabase sqLiteDatabase = databaseHelper.getWriteDatabase();
            ContentValues contentValues = toContentValues(info);
            // update returns the number of matched rows, so false means no row exists for this uid
            // under the current account.
            return sqLiteDatabase.update(tableName(), contentValues, uidSelection(), uidSelectionArgs(info.getUid())) > 0;
        }
    }

    /**
     * Check and write run under the same lock as insertInfo and updateInfo, so two concurrent
     * saves of a new uid cannot both insert.
     */
    public synchronized boolean saveInfo(ChatFromInfo info) {
        // The nested synchronized(this) blocks in updateInfo and insertInfo re-enter the monitor
        // this method already holds, since Java monitors are reentrant.
        if (existsByUid(info.getUid())) {
            return updateInfo(info);
        } else {
            return insertInfo(info);
        }
    }

    public boolean existsByUid(String uid) {
        // A null or empty uid reports absent, so saveInfo falls through to insertInfo for it.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadDatabase();
        return exist(sqLiteDatabase.query(tableName(), null, uidSelection(), uidSelectionArgs(uid), null, null, null));
    }

    public ChatFromInfo getByUid(String uid) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadDatabase();
        return get(sqLiteDatabase.query(tableName(), null, uidSelection(), uidSelectionArgs(uid), null, null, null), ROW_MAPPER);
    }

    public boolean deleteByUid(String uid) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWriteDatabase();
        // Only the current account's row for this uid is removed; count is 0 when none matched.
        int count = sqLiteDatabase.delete(tableName(), uidSelection(), uidSelectionArgs(uid));
        return count > 0;
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWriteDatabase();
            // With no where clause, rows for every account are deleted, and the result is true
            // whatever the count.
            db.delete(tableName(), null, null);
            return true;
        }
    }
}
