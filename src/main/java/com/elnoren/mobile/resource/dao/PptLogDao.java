/*
 * Keeps log entries as IClassOption rows in the ppt_log table, tagged by user id and a unique id
 * and stamped with an insert time. insert adds one row, and listUniqueIds returns each distinct
 * unique id across all users. queryByIds reads one user's entries for one unique id, oldest first,
 * and deleteByUserAndUnique removes that same set. The two read methods catch and print any
 * exception and return whatever they collected, while insert and delete let exceptions propagate.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.DbTableManager;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.fanya.model.IClassOption;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PptLogDao extends BaseDao {

    /**
     * Maps the four columns that toContentValues writes.
     */
    public static final RowMapper<IClassOption> ROW_MAPPER = new AbstractRowMapper<IClassOption>() {

        @Override
        public IClassOption mapRow(Cursor c) throws SQLiteException {
            IClassOption entity = new IClassOption();
            entity.setUserId(getString(c, PptLogTable.COLUMN_USER_ID));
            entity.setInsertTime(getLong(c, PptLogTable.COLUMN_INSERT_TIME));
            entity.setUniqueId(getString(c, PptLogTable.COLUMN_UNIQUE_ID));
            entity.setLogData(getString(c, PptLogTable.COLUMN_LOG_DATA));
            return entity;
        }
    };

    /**
     * Has two placeholders, bound as userId then uniqueId. queryByIds and deleteByUserAndUnique
     * both use it, so they select the same rows.
     */
    private String whereClause = PptLogTable.COLUMN_USER_ID + " = ? AND " +
            PptLogTable.COLUMN_UNIQUE_ID + " = ? ";

    public PptLogDao(Context context) {
        super(context);
        // Ensures ppt_log exists with PptLogTable's columns before any method here uses it.
        DbTableManager.ensureTable(dbHelper.getWritableDb(), new PptLogTable(), PptLogTable.TABLE_NAME);
    }

    public ContentValues toContentValues(IClassOption entity) {
        ContentValues values = new ContentValues();
        values.put(PptLogTable.COLUMN_USER_ID, entity.getUserId());
        values.put(PptLogTable.COLUMN_UNIQUE_ID, entity.getUniqueId());
        values.put(PptLogTable.COLUMN_LOG_DATA, entity.getLogData());
        values.put(PptLogTable.COLUMN_INSERT_TIME, entity.getInsertTime());
        return values;
    }

    public List<IClassOption> queryByIds(String userId, String uniqueId) {
        List<IClassOption> list = new ArrayList<IClassOption>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = dbHelper.getReadableDb();
            String whereClause = this.whereClause;
            String[] whereArgs = new String[]{userId, uniqueId};
            String orderBy = PptLogTable.COLUMN_INSERT_TIME + " ASC";
            cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, PptLogTable.TABLE_NAME, null,
                    whereClause, whereArgs, null, null, orderBy) : db.query(PptLogTable.TABLE_NAME, null,
                    whereClause, whereArgs, null, null, orderBy);
            // The null check guards the cursor returned by the query. An exception while mapping
            // stops the loop, and the rows read so far are returned.
            while (cursor != null && cursor.moveToNext()) {
                list.add(ROW_MAPPER.mapRow(cursor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<String> listUniqueIds() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // GROUP BY on uniqueId yields one row per distinct id over the whole table, regardless
            // of user. For example, rows (u1,A), (u2,A) and (u1,B) give A and B once each. The SQL
            // fixes no order for the groups.
            String sql = "select " + PptLogTable.COLUMN_UNIQUE_ID + " FROM "
                    + PptLogTable.TABLE_NAME + " GROUP BY "
                    + PptLogTable.COLUMN_UNIQUE_ID;
            SQLiteDatabase db = dbHelper.getReadableDb();
            cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db, sql, null) : db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(cursor
                        .getColumnIndex(PptLogTable.COLUMN_UNIQUE_ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public long insert(IClassOption entity) {
        ContentValues values = toContentValues(entity);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // There is no duplicate check, so each call adds a row even for an identical entity.
        return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.insert(db, PptLogTable.TABLE_NAME, null, values) : db.insert(
                PptLogTable.TABLE_NAME, null, values);
    }

    public int deleteByUserAndUnique(String userId, String uniqueId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String whereClause = this.whereClause;
        String[] whereArgs = new String[]{userId, uniqueId};
        // Returns the count of rows removed, which is 0 when none match.
        return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, PptLogTable.TABLE_NAME, whereClause,
                whereArgs) : db.delete(PptLogTable.TABLE_NAME, whereClause, whereArgs);
    }
}
