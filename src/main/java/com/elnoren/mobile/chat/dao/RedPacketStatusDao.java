/*
 * Stores a per-account status for red packets by id, reusing ChatUnreadInfo as the row object.
 * Each read, update, delete and existence check is scoped to the current account's puid and the
 * given id through one shared where clause, and toContentValues stamps that puid on every insert
 * or update. save decides between insert and update by calling exists first. One process-wide
 * instance is handed out by getInstance.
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
import com.elnoren.mobile.chat.bean.ChatUnreadInfo;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.study.account.AccountManager;

public class RedPacketStatusDao extends BaseDao {

    private RedPacketStatusDao(Context context) {
        super(context);
    }

    /**
     * Shared singleton, created lazily under the class lock in getInstance.
     */
    private static RedPacketStatusDao instance;

    /**
     * Keeps the application context so the singleton does not hold on to an Activity; later calls
     * ignore their context argument.
     */
    public synchronized static RedPacketStatusDao getInstance(Context context) {
        if (instance == null) {
            instance = new RedPacketStatusDao(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Queries rows matching the current puid and this id, then hands the cursor and rowMapper to
     * the base get to build the result.
     */
    public ChatUnreadInfo findById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = getWhereClause();
        String[] args = {AccountManager.getInstance().getCurrentAccount().getPuid(), id};
        Cursor c = db.query(getTableName(), null, selection, args, null, null, null);
        return super.get(c, rowMapper);
    }

    /**
     * Returns true when at least one row for this account and id was removed, and false when
     * nothing matched.
     */
    public boolean delete(String id) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String selection = getWhereClause();
        String[] args = {AccountManager.getInstance().getCurrentAccount().getPuid(), id};
        int ret = db.delete(getTableName(), selection, args);
        return ret > 0;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, so ret > 0 reports success;
     * the lock serialises writes through this instance.
     */
    public boolean insert(ChatUnreadInfo entity) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues cv = toContentValues(entity);
            long ret = db.insert(getTableName(), null, cv);
            return ret > 0;
        }
    }

    /**
     * The row is chosen by the entity's own id under the current puid; true means at least one row
     * changed.
     */
    public boolean update(ChatUnreadInfo entity) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues cv = toContentValues(entity);
            String selection = getWhereClause();
            String[] args = {AccountManager.getInstance().getCurrentAccount().getPuid(), entity.getId()};
            int ret = db.update(getTableName(), cv, selection, args);
            return ret > 0;
        }
    }

    /**
     * Updates when a row exists for this account and id, and inserts otherwise; for example, an
     * empty id makes exists return false, so a new row is inserted.
     */
    public boolean save(ChatUnreadInfo info) {
        if (exists(info.getId())) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    /**
     * Deletes every row in the table, whatever its puid, and reports true whatever the delete
     * returns.
     */
    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.delete(getTableName(), null, null);
        }
        return true;
    }

    /**
     * The puid always comes from the current account, never from the entity.
     */
    private ContentValues toContentValues(ChatUnreadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(RedPacketStatusTable.PUID_COLUMN, AccountManager.getInstance().getCurrentAccount().getPuid());
        cv.put(RedPacketStatusTable.ID_COLUMN, info.getId());
        cv.put(RedPacketStatusTable.STATUS_COLUMN, info.getStatus());
        return cv;
    }

    /**
     * Maps only id and status back; the puid column is not read into the object.
     */
    public static final RowMapper<ChatUnreadInfo> rowMapper = new AbstractRowMapper<ChatUnreadInfo>() {
        @Override
        public ChatUnreadInfo mapRow(Cursor c) throws SQLiteException {
            return toInfo(c);
        }

        public ChatUnreadInfo toInfo(Cursor c) throws SQLiteException {
            ChatUnreadInfo info = new ChatUnreadInfo();
            info.setId(getString(c, RedPacketStatusTable.ID_COLUMN));
            info.setStatus(getInt(c, RedPacketStatusTable.STATUS_COLUMN));
            return info;
        }
    };

    /**
     * Returns false for a null or empty id without querying; otherwise it checks for a row under
     * the current puid.
     */
    public boolean exists(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDb();
        String table = getTableName();
        String whereClause = getWhereClause();
        String[] whereArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), id};
        Cursor cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return RedPacketStatusTable.TABLE_NAME;
    }

    /**
     * Parameters are puid first, then id, so every args array in this class lists them in that
     * order.
     */
    private String getWhereClause() {
        return RedPacketStatusTable.PUID_COLUMN + " = ? " + " and "
                + RedPacketStatusTable.ID_COLUMN + " = ?";
    }
}
