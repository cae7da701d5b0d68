/*
 * Stores conversation list entries in the ConversationItem table, reaching SQLite through the
 * inherited databaseHelper, with one shared instance per process. Rows are keyed by id, type and
 * the uid of the account that AccountManager reports as current. Key lookups, the folder and
 * status deletes, and every write through toContentValues are therefore scoped to that account;
 * deleteExceptSystemFolders is the one statement with no uid filter. Every write method runs under
 * the instance's monitor, while reads take no lock. Cursors go to the inherited query, get and
 * exist helpers together with ROW_MAPPER, which turns a row back into a ConversationItem.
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
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.dao.FileIconHelper;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ConversationItemDao extends FileIconHelper {

    private static ConversationItemDao instance;

    private ConversationItemDao(Context context) {
        super(context);
    }

    /**
     * Lazily creates the single instance under the class lock and keeps the application context,
     * so passing an activity does not tie the instance to that activity; later calls ignore their
     * context argument.
     */
    public static synchronized ConversationItemDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationItemDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the current account's rows in whatever order SQLite yields, since no orderBy is
     * passed.
     */
    public List<ConversationItem> getConversations() {
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        final String[] selectionArgs = {uid};
        Cursor cursor =db.query(getTableName(), null, "uid = ?", selectionArgs, null, null, null);
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Reads one row by the composite key; saveConversations treats a null result here as "no such
     * row".
     */
    public ConversationItem getConversation(String id, int type) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, buildKeyClause(),
                buildKeyArgs(id, type), null, null, null);
        return get(cursor, ROW_MAPPER);
    }

    public boolean deleteConversation(String id, int type) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            int count = db.delete(getTableName(), buildKeyClause(), buildKeyArgs(id, type));
            return count > 0;
        }
    }

    public boolean deleteByFolderId(String folderId) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            int count = db.delete(getTableName(), "folderId = ? and uid = ?", new String[]{folderId,uid});
            return count > 0;
        }
    }

    /**
     * Removes the account's status-1 rows whose folderId is set and is not "0".
     * deleteUnfolderedItems removes the status-1 rows whose folderId is "0" or null, so together
     * the two clear every status-1 row of the account.
     */
    public boolean deleteFolderedItems() {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            int count = db.delete(getTableName(),
                    "folderId != ? and folderId is not null and status =1 and uid = ?",
                    new String[]{"0",uid});
            return count > 0;
        }
    }

    public boolean deleteUnfolderedItems() {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            int count = db.delete(getTableName(),
                    "(folderId = ? or folderId is null) and status = 1 and uid = ?",
                    new String[]{"0",uid});
            return count > 0;
        }
    }

    /**
     * Upserts the whole list in one transaction and returns false at the first failed write. For
     * example, with items A (new), B (existing) and C, if updating B affects zero rows, the loop
     * stops before C. setTransactionSuccessful is then skipped, so endTransaction rolls back A's
     * insert as well. An empty list commits nothing and returns true.
     */
    public boolean saveConversations(List<ConversationItem> conversations) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            boolean success = true;
            for (ConversationItem item : conversations) {
                ContentValues cv = toContentValues(item);
                // Existence uses the same id, type and uid key as the update, so a row owned by
                // another account counts as absent and a new row is inserted.
                if (getConversation(item.getId(), item.getType()) == null) {
                    long rowId = db.insert(getTableName(), null, cv);
                    // insert returns -1 on failure, so only a positive row id counts as written.
                    if (rowId > 0) {
                        continue;
                    }
                } else {
                    int row = db.update(getTableName(), cv, buildKeyClause(), buildKeyArgs(item.getId(), item.getType()));
                    if (row > 0) {
                        continue;
                    }
                }
                // the first failed write aborts the whole transaction
                success = false;
                break;
            }
            if (success) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
            return success;
        }
    }

    public boolean insertConversation(ConversationItem item) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues cv = toContentValues(item);
            long row = db.insert(getTableName(), null, cv);
            return row > 0;
        }
    }

    public boolean updateConversation(ConversationItem item) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues cv = toContentValues(item);
            int row = db.update(getTableName(), cv, buildKeyClause(), buildKeyArgs(item.getId(), item.getType()));
            return row > 0;
        }
    }

    /**
     * Routes to updateConversation when a row with this id, type and current uid exists, otherwise
     * to insertConversation; an empty id makes hasConversation return false, so that item goes to
     * insert.
     */
    public boolean saveConversation(ConversationItem item) {
        if (hasConversation(item.getId(), item.getType())) {
            return updateConversation(item);
        } else {
            return insertConversation(item);
        }
    }

    /**
     * Deletes rows of all accounts whose folderId matches neither system folder id, and returns
     * true whatever the count. A row with a null folderId makes both comparisons null in SQL, so
     * that row is kept.
     */
    public boolean deleteExceptSystemFolders(){

        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.delete(getTableName(), "folderId!=? and folderId!=?",
                    new String[]{"ROOT_SYSTEM_MSG", "SYSTEM_MSG_FOLDER"});
            return true;
        }
    }

    /**
     * uid comes from the current account, not from the item, so every insert or update stamps the
     * row with the account that is active at call time.
     */
    private ContentValues toContentValues(ConversationItem item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("type", item.getType());
        cv.put("update_time", item.getUpdateTime());
        cv.put("insert_time", item.getInsertTime());
        cv.put("folderId", item.getFolderId());
        cv.put("status", item.getStatus());
        cv.put("isDelConversation", item.getIsDelConversation());
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        cv.put("uid", uid);
        return cv;
    }

    /**
     * Only the status column of the keyed row changes; the other columns stay as stored.
     */
    public boolean updateStatus(String id, int type, int status) {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            int row = db.update(getTableName(), cv, buildKeyClause(), buildKeyArgs(id, type));
            return row > 0;
        }
    }

    /**
     * An empty or null id returns false without querying.
     */
    public boolean hasConversation(String conversationId, int type) {

        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String tableName = getTableName();
        Cursor cursor = db.query(tableName, null, buildKeyClause(),
                buildKeyArgs(conversationId, type), null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return "ConversationItem";
    }

    // selection on id and type, limited to the current account
    private String buildKeyClause(){
        return "id = ? and type = ? and uid = ?";
    }

    /**
     * Arguments follow the clause order id, type, uid, and the type is bound as text; for example,
     * type 2 becomes "2".
     */
    private String[] buildKeyArgs(String id, int type) {
        return new String[]{id, type + "", AccountManager.getInstance().getCurrentAccount().getUid()};
    }

    /**
     * Reads back the columns toContentValues writes, except uid.
     */
    public static final RowMapper<ConversationItem> ROW_MAPPER = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return readConversation(cursor);
        }

        public ConversationItem readConversation(Cursor cursor) throws SQLiteException {
            ConversationItem conversation = new ConversationItem();
            conversation.setId(getString(cursor, "id"));
            conversation.setType(getInt(cursor, "type"));
            conversation.setUpdateTime(getLong(cursor, "update_time"));
            conversation.setInsertTime(getLong(cursor, "insert_time"));
            conversation.setFolderId(getString(cursor, "folderId"));
            conversation.setStatus(getInt(cursor, "status"));
            conversation.setIsDelConversation(getInt(cursor, "isDelConversation"));

            return conversation;
        }
    };
}
