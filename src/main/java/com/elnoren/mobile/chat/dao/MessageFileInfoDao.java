/*
 * Keeps per-message file records in the MessageFileInfo table, keyed by msg_id and grouped by
 * conversation_id. Two integer columns drive a sync cycle: status 1 and 3 rows count as pending,
 * and sync=1 flags rows that have already been taken up. getUnsynced collects pending rows without
 * that flag, and updateSync sets or clears the flag. applySyncResults then turns status 1 into 0
 * and removes status 3 rows on success, or clears the flag on failure. replaceAll writes incoming
 * copies as settled rows with status 0 and sync 0.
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
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.dao.ChatDbDao;

import java.util.List;

public class MessageFileInfoDao extends ChatDbDao {

    private static MessageFileInfoDao instance;

    private MessageFileInfoDao(Context context) {
        super(context);
    }

    /**
     * Single lazily created instance holding the application context; later context arguments are
     * ignored.
     */
    public static synchronized MessageFileInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageFileInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    /** Opens the chat database ahead of the first query, so the conversation list does not wait for it. */
    public void preload() {
        databaseHelper.getReadableDatabase();
    }

    public MessageFileInfo getByMsgId(String msgId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.query(getTableName(), null, getKeyWhereClause(),
                new String[]{msgId}, null, null, null);
        return get(cursor, ROW_MAPPER);
   }

    /**
     * Returns rows newest first by send_time; soft-deleted rows stay in the table until
     * applySyncResults or a delete removes them.
     */
    public List<MessageFileInfo> getByConversation(String conversationId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // status 3 marks a file as deleted
        Cursor cursor = db.query(getTableName(), null, "conversation_id=? and status!=?",
                new String[]{conversationId, "3"}, null, null, "send_time desc");
        return query(cursor, ROW_MAPPER);
    }


    /**
     * An empty or null name falls back to the plain conversation list. Otherwise the name is
     * wrapped for a substring match, so "rep" becomes "%rep%". A % or _ inside the name acts as a
     * LIKE wildcard.
     */
    public List<MessageFileInfo> searchByName(String conversationId, String name) {
        if (TextUtils.isEmpty(name)) {
            return getByConversation(conversationId);
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null,
                "conversation_id=? and status!=? and name like ?",
                new String[]{conversationId, "3", "%" + name + "%"},
                null, null, "send_time desc");
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Selects pending rows from all conversations whose sync is not 1. A null sync also fails the
     * != test in SQL, so such rows are skipped until resetSync turns null into 0.
     */
    public List<MessageFileInfo> getUnsynced() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, "(status=? or status=?) and sync!=?",
                new String[]{"1",
                        "3",
                        "1"}, null, null, null);
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Builds one OR chain with a placeholder per file; three files give "msg_id=? or msg_id=? or
     * msg_id=?" with the ids bound in list order. All matches are set in one statement. Null or
     * empty input returns false without a query.
     */
    public boolean updateSync(List<MessageFileInfo> fileInfos, int sync) {
        if (fileInfos == null || fileInfos.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        StringBuilder sb = new StringBuilder();
        String[] whereArgs = new String[fileInfos.size()];
        for (int i = 0; i < fileInfos.size(); ++i) {
            whereArgs[i] = fileInfos.get(i).getMsgId();
            sb.append("msg_id").append("=?");
            if (i < fileInfos.size() - 1) {
                sb.append(" or ");
            }
        }
        int rows = db.update(getTableName(), cv, sb.toString(), whereArgs);
        return rows > 0;
    }


    /**
     * On success, each entry is handled by the status held in the passed object, not by re-reading
     * the table, and entries with any other status are skipped. On failure, only the sync flag is
     * cleared.
     */
    public boolean applySyncResults(boolean isSuccess, List<MessageFileInfo> itemsSynced) {
        if (itemsSynced == null || itemsSynced.isEmpty()) {
            return false;
        }
        if (!isSuccess) {
            return updateSync(itemsSynced, 0);
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();

        for (int i = 0; i < itemsSynced.size(); i++) {
            MessageFileInfo entry = itemsSynced.get(i);
            if (entry.getStatus() == 1) {
                ContentValues cv = new ContentValues();
                cv.put("sync", 0);
                String[] whereArgs = new String[1];
                whereArgs[0] = entry.getMsgId();
                // The first update clears sync unconditionally. The second reuses those values
                // plus status 0 but matches only while the row still has status 1, so a row that
                // markDeleted set to 3 in the meantime keeps status 3.
                db.update(getTableName(), cv, "msg_id=?", whereArgs);
                cv.put("status", 0);
                db.update(getTableName(), cv, "msg_id=? and status=1", whereArgs);

            } else if (entry.getStatus() == 3) {
                String[] whereArgs = new String[1];
                whereArgs[0] = entry.getMsgId();
                db.delete(getTableName(), "msg_id=?", whereArgs);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return true;
    }

    /**
     * Removes only the conversation's settled rows (sync 0, status 0); rows with status 1 or 3, or
     * with sync set, survive. Returns true whatever the count.
     */
    public boolean deleteUnsynced(String conversationId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String where = "conversation_id=? and sync=? and status=?";
        String[] whereArgs = new String[3];
        whereArgs[0] = conversationId;
        whereArgs[1] = "0";
        whereArgs[2] = "0";
        db.delete(getTableName(), where, whereArgs);
        return true;
    }

    /**
     * Each incoming file replaces any local row with the same msg_id: the old row is deleted, and
     * the file is inserted with status 0 and sync 0, which also overwrites those fields on the
     * passed objects. The finally block ends the transaction even when a statement throws, and
     * without setTransactionSuccessful every row is then rolled back.
     */
    public boolean replaceAll(List<MessageFileInfo> serverFiles) {
        if (serverFiles == null || serverFiles.isEmpty()) {
            return false;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {

        for (int i = 0; i < serverFiles.size(); i++) {
            MessageFileInfo mfi = serverFiles.get(i);
            String[] whereArgs = new String[1];
            whereArgs[0] = mfi.getMsgId();
            db.delete(getTableName(), "msg_id=?", whereArgs);

            mfi.setStatus(0);
            mfi.setSync(0);
            ContentValues cv = toContentValues(mfi);
            db.insert(getTableName(), null, cv);
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Clears the flag on rows where sync is 1 or null, so getUnsynced can return them again.
     */
    public void resetSync() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sync", 0);
        db.update(getTableName(), cv, "sync=? or sync is null", new String[]{"1"});
    }

    /**
     * Soft delete: the row stays with status 3, so getByConversation and searchByName hide it, and
     * getUnsynced lists it while its sync is not 1.
     */
    public boolean markDeleted(String msgId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", 3);
        int num = db.update(getTableName(), cv,
                "msg_id" + "=?", new String[]{msgId});
        return num > 0;
    }

    public boolean deleteByMsgId(String messageId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int count = db.delete(getTableName(), getKeyWhereClause(), new String[]{messageId});
        return count > 0;
    }

    /**
     * The varargs array serves directly as the bind arguments, with one placeholder per id in the
     * same order.
     */
    public boolean deleteByMsgIds(String... messageIds) {
        if (messageIds == null || messageIds.length == 0) {
            return false;
        }
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messageIds.length; ++i) {
            sb.append("msg_id").append("=?");
            if (i < messageIds.length - 1) {
                sb.append(" or ");
            }
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        count = db.delete(getTableName(), sb.toString(), messageIds);
        return count > 0;
    }

    public boolean deleteByConversationId(String conversationId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int count = db.delete(getTableName(), "conversation_id=?", new String[]{conversationId});
        return count > 0;
    }

    public boolean insertMessageFile(MessageFileInfo info) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues cv = toContentValues(info);
            long row = db.insert(getTableName(), null, cv);
            return row > 0;
        }
    }

    public boolean updateMessageFile(MessageFileInfo info) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues cv = toContentValues(info);
            int row = db.update(getTableName(),
                    cv, getKeyWhereClause(), new String[]{info.getMsgId()});
            return row > 0;
        }
    }

    /**
     * Updates when a row with this msg_id exists, otherwise inserts; an empty msg_id makes
     * hasMessageFile return false, so that record goes to insert.
     */
    public boolean saveMessageFile(MessageFileInfo info) {
        if (hasMessageFile(info.getMsgId())) {
            return updateMessageFile(info);
        } else {
            return insertMessageFile(info);
        }
    }

    /**
     * Empties the table for all conversations and returns true regardless.
     */
    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.delete(getTableName(), null, null);
            return true;
        }
    }

    /**
     * Writes every column the row mapper reads; the attachment is stored in its string form
     * through getAttachStr.
     */
    private ContentValues toContentValues(MessageFileInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", info.getConversationId());
        cv.put("msg_id", info.getMsgId());
        cv.put("name", info.getName());
        cv.put("attach", info.getAttachStr());
        cv.put("title", info.getTitle());
        cv.put("tuid", info.getTuid());
        cv.put("send_time", info.getSend_time());
        cv.put("status", info.getStatus());
        cv.put("sync", info.getSync());
        return cv;
    }

    public boolean hasMessageFile(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String tableName = getTableName();
        Cursor cursor = db.query(tableName, null, getKeyWhereClause(),
                new String[]{messageId}, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return "MessageFileInfo";
    }

    private String getKeyWhereClause() {
        return "msg_id = ?";
    }

    public static final RowMapper<MessageFileInfo> ROW_MAPPER = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return readMessageFile(cursor);
        }

        public MessageFileInfo readMessageFile(Cursor cursor) throws SQLiteException {
            MessageFileInfo mf = new MessageFileInfo();
            mf.setConversationId(getString(cursor, "conversation_id"));
            mf.setMsgId(getString(cursor, "msg_id"));
            mf.setAttachStr(getString(cursor, "attach"));
            mf.setName(getString(cursor, "name"));
            mf.setTuid(getString(cursor, "tuid"));
            mf.setSend_time(getLong(cursor, "send_time"));
            mf.setTitle(getString(cursor, "title"));
            mf.setStatus(getInt(cursor, "status"));
            mf.setSync(getInt(cursor, "sync"));
            return mf;
        }
    };
}
