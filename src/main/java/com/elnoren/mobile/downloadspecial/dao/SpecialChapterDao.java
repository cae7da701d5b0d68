/*
 * Stores per-user special records (specialId, download URL, chapter count, status) in the
 * tb_special_for_chapter table, which the constructor creates before any query runs. Items are
 * written through toContentValues and read back through rowMapper, which use the same five column
 * names, so a column changed in one must be changed in the other. Callers get the shared instance
 * from getInstance, then insert, query or delete rows keyed by specialId. newItem builds an item
 * tagged with the current account's puid.
 */
package com.elnoren.mobile.downloadspecial.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.DbTableManager;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterTable;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class SpecialChapterDao extends BaseDao {

    /**
     * The null check runs once outside the lock and again inside it, so concurrent first calls
     * create one instance. The application context is passed so the singleton does not keep a
     * caller's Activity alive.
     */
    public static SpecialChapterDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SpecialChapterDao.class) {
                if (instance == null) {
                    instance = new SpecialChapterDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private static SpecialChapterDao instance;

    /**
     * An instance field, used both for table creation and in every SQL string below.
     */
    protected final String TABLE_NAME = "tb_special_for_chapter";

    /**
     * Shared by every query; columns are looked up by name, so they must match the keys written in
     * toContentValues.
     */
    public static final RowMapper<SpecialForChapterItem> rowMapper = new AbstractRowMapper<SpecialForChapterItem>() {

        @Override
        public SpecialForChapterItem mapRow(Cursor cursor) throws android.database.sqlite.SQLiteException {
            return toItem(cursor);
        }

        public SpecialForChapterItem toItem(Cursor cursor) throws SQLiteException {
            SpecialForChapterItem item = new SpecialForChapterItem();
            item.setPuid(getString(cursor, "user_id"));
            item.setSpecialId(getString(cursor, "specialId"));
            item.setDownloadUrl(getString(cursor, "downloadUrl"));
            // newItem never sets chapter_count, so items it builds keep whatever default the bean
            // gives.
            item.setChapterCount(getInt(cursor, "chapter_count"));
            item.setStatus(getInt(cursor, "status"));
            return item;
        }
    };

    public SpecialChapterDao(Context context) {
        super(context);
        // Runs on every construction; through getInstance that happens once per process.
        DbTableManager.createTable(dbHelper.getWritableDb(), new SpecialForChapterTable(), TABLE_NAME);
    }

    private ContentValues toContentValues(SpecialForChapterItem item) {
        ContentValues values = new ContentValues();
        values.put("user_id", item.getPuid());
        values.put("specialId", item.getSpecialId());
        values.put("downloadUrl", item.getDownloadUrl());
        values.put("chapter_count", item.getChapterCount());
        values.put("status", item.getStatus());
        return values;
    }

    public List<SpecialForChapterItem> queryBySpecialId(String specialId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // The specialId value is bound as the ? argument of specialIdClause, not concatenated into
        // the SQL.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + specialIdClause();
        String[] args = {specialId};
        // db is declared as SQLiteDatabase, so the instanceof test holds for any non-null db and
        // the call goes through the instrumentation wrapper.
        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, args) : NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        // The inherited query helper turns each row of the cursor into an item with rowMapper.
        return query(cursor, rowMapper);
    }

    public long insert(SpecialForChapterItem item) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = toContentValues(item);
        // The result is the row id that the insert call returns.
        return !(db instanceof SQLiteDatabase) ? db.insert(TABLE_NAME, null, values) : NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, values);
    }

    public int deleteBySpecialId(String specialId) {
        // An empty specialId returns -1 without opening the database, which keeps it apart from a
        // result of 0 rows deleted.
        if (StringUtils.isEmpty(specialId))
            return -1;
        SQLiteDatabase db = dbHelper.getWritableDb();
        String whereClause = specialIdClause();
        String[] whereArgs = {specialId};
        // Returns the number of rows deleted, so every row with that specialId is removed.
        return !(db instanceof SQLiteDatabase) ? db.delete(TABLE_NAME, whereClause, whereArgs) : NBSSQLiteInstrumentation.delete(db, TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Reads the puid directly from the current account, so an account must be logged in when this
     * is called.
     */
    public static SpecialForChapterItem newItem(String withSpecialId,String withDownloadUrl,int status) {
        SpecialForChapterItem item = new SpecialForChapterItem();
        item.setStatus(status);
        item.setDownloadUrl(withDownloadUrl);
        item.setSpecialId(withSpecialId);
        item.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        return item;
    }

    /**
     * Shared by the query and the delete so that both match the same column with one bound
     * argument.
     */
    private String specialIdClause() {
        return "specialId = ? ";
    }
}
