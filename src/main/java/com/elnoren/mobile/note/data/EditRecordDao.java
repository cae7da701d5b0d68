/*
 * Persists edit records in the edit_record table, treating the pair of creator puid and type as
 * the key. save checks exists and then calls the private update or insert, and queryRecord looks
 * the pair up using the current account's puid. Every keyed lookup, update and delete goes through
 * getWhereClause, so argument arrays always list the puid first and the type second. Writes that
 * take the instance monitor (deleteRecord, clearAll, update, insert) run one at a time.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseNoteDao;
import com.elnoren.mobile.note.EditRecord;
import com.elnoren.study.account.AccountManager;

public class EditRecordDao extends BaseNoteDao {

    // 实例变量
    private static EditRecordDao sInstance;
    private Context context;


    private EditRecordDao(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    public synchronized static EditRecordDao getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new EditRecordDao(context);
        }
        return sInstance;
    }

    /**
     * The puid comes from AccountManager's current account, not from a parameter, so records saved
     * under another creator puid are not found here. The cursor is turned into a record by the
     * inherited get with EDIT_RECORD_MAPPER.
     */
    public EditRecord queryRecord(int type) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        return get(database.query(EditRecordTable.TABLE_NAME, null, getWhereClause(), new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), type + ""}, null, null, null),
                EDIT_RECORD_MAPPER);

    }

    public boolean deleteRecord(EditRecord notebookCreateRecord) {
        // Locks the same monitor as the synchronized clearAll, and returns true when at least one
        // row was removed.
        synchronized (EditRecordDao.this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete(EditRecordTable.TABLE_NAME, getWhereClause(),
                    new String[]{notebookCreateRecord.getCreaterPuid(), notebookCreateRecord.getType() + ""}) > 0;
        }
    }

    /**
     * 删除所有
     */
    public synchronized boolean clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(EditRecordTable.TABLE_NAME, null, null);
        return true;
    }


    /**
     * 更新
     */
    private boolean update(EditRecord notebookCreateRecord) {
        synchronized (EditRecordDao.this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(notebookCreateRecord);
            return db.update(EditRecordTable.TABLE_NAME, values, getWhereClause(), new String[]{notebookCreateRecord.getCreaterPuid(), notebookCreateRecord
                    .getType() + ""}) > 0;
        }
    }

    /**
     * 插入
     */
    private boolean insert(EditRecord editRecord) {
        synchronized (EditRecordDao.this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(editRecord);
            return db.insert(EditRecordTable.TABLE_NAME, null, values) > 0;
        }
    }

    /**
     * Returns true when the update changed a row or the insert produced a row id.
     * SQLiteDatabase.insert returns -1 on failure, which the > 0 check turns into false.
     */
    public boolean save(EditRecord record) {
        if (exists(record)) {
            return update(record);
        } else {
            return insert(record);
        }
    }


    private ContentValues toContentValues(EditRecord editRecord) {
        ContentValues values = new ContentValues();
        values.put(EditRecordTable.COLUMN_LOCAL_CID, editRecord.getCid());
        values.put(EditRecordTable.COLUMN_TYPE, editRecord.getType());
        values.put(EditRecordTable.COLUMN_USER_PUID, editRecord.getCreaterPuid());
        // create_time is always set to the current time, so an update also refreshes it, and the
        // record's own createTime is never written.
        values.put(EditRecordTable.COLUMN_CREATE_TIME, System.currentTimeMillis());
        return values;
    }

    /**
     * 判断是否存在
     */
    public boolean exists(EditRecord editRecord) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return exist(db.query(getTableName(), null, getWhereClause(), new String[]{editRecord.getCreaterPuid(), editRecord.getType() + ""}, null, null,
                null));
    }

    private String getTableName() {
        return EditRecordTable.TABLE_NAME;
    }

    /**
     * Placeholder order is user_puid then TYPE, and each caller's argument array must match it.
     */
    private String getWhereClause() {
        return EditRecordTable.COLUMN_USER_PUID + "=? and " + EditRecordTable.COLUMN_TYPE + "=?";
    }

    public static final RowMapper<EditRecord> EDIT_RECORD_MAPPER = new AbstractRowMapper() {

        public EditRecord toEditRecord(Cursor cursor) throws SQLiteException {
            EditRecord notebookCreateRecord = new EditRecord();
            notebookCreateRecord.setCid(getString(cursor, EditRecordTable.COLUMN_LOCAL_CID));
            notebookCreateRecord.setType(getInt(cursor, EditRecordTable.COLUMN_TYPE));
            notebookCreateRecord.setCreaterPuid(getString(cursor, EditRecordTable.COLUMN_USER_PUID));
            // create_time is read back as a long, matching the milliseconds written in
            // toContentValues.
            notebookCreateRecord.setCreateTime(getLong(cursor, EditRecordTable.COLUMN_CREATE_TIME));
            return notebookCreateRecord;
        }

        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toEditRecord(cursor);
        }
    };
}
