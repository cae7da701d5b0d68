/*
 * Keeps per-user resource records in a log table. Each row has a top_sign flag that splits the
 * rows into a pinned group (1) and a normal group (0), an order_number that sets position within
 * the group, an update_time and a JSON payload. Nearly every read and write resolves the table
 * through getTableName, which picks tb_resource_log while that table exists and
 * tb_new_resource_log otherwise, so calling dropOldTable switches all later calls to the new
 * table. getAllResources, insertLegacyResource and createLegacyTable address the legacy table
 * directly, while deleteSpecialResources and clearNewResources address the new one directly. New
 * order numbers come from existing rows: one past a group's largest or one below its smallest.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DbTableManager;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用和常用应用的dao
 * 最近使用为50条
 * 常用为3条
 */
public class ResourceLogDao extends BaseDao{

    /**
     * Shared instance, created on the first getInstance call with the application context.
     */
    private static ResourceLogDao instance;

    public static ResourceLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLogDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Column names here match the keys written by buildValues, so a row read and written back
     * keeps every field.
     */
    public static final RowMapper<ResourceLog> rowMapper = new AbstractRowMapper<ResourceLog>() {
        @Override
        public ResourceLog mapRow(Cursor cursor) throws SQLiteException {
            return mapResourceLog(cursor);
        }

        public ResourceLog mapResourceLog(Cursor cursor) throws SQLiteException {
            ResourceLog resourceLog = new ResourceLog();
            resourceLog.setUserId(getString(cursor, "user_id"));
            resourceLog.setCataid(getString(cursor, "cataid"));
            resourceLog.setKey(getString(cursor, "resource_key"));
            resourceLog.setResourceJson(getString(cursor, "resource_json"));
            resourceLog.setUpdateTime(getLong(cursor, "update_time"));
            resourceLog.setTopSign(getInt(cursor, "top_sign"));
            resourceLog.setOrderNumber(getInt(cursor, "order_number"));
            resourceLog.setRecordCount(getInt(cursor, "record_count"));
            return resourceLog;
        }
    };

    /**
     * Creates tb_new_resource_log through DbTableManager as soon as the DAO is built.
     */
    public ResourceLogDao(Context context) {
        super(context);
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        DbTableManager.createTable(db, new ResourceTableCreator(), "tb_new_resource_log");
    }

    /**
     * Makes sure the record table stands before the first read; calling it again does no harm.
     */
    public void init() {
        DbTableManager.createTable(DatabaseManager.getWritableDatabase(), new ResourceTableCreator(), "tb_new_resource_log");
    }

    /**
     * Copies all eight fields, key columns included. updateResource therefore rewrites the key
     * with the same values it matches on, and trimResources can re-insert rows unchanged.
     */
    private ContentValues buildValues(ResourceLog log) {
        ContentValues values = new ContentValues();
        values.put("user_id", log.getUserId());
        values.put("cataid", log.getCataid());
        values.put("resource_key", log.getKey());
        values.put("resource_json", log.getResourceJson());
        values.put("update_time", log.getUpdateTime());
        values.put("top_sign", log.getTopSign());
        values.put("order_number", log.getOrderNumber());
        values.put("record_count", log.getRecordCount());
        return values;
    }


    /**
     * Removes rows with either of two fixed cataid values for all users, and only from
     * tb_new_resource_log.
     */
    public void deleteSpecialResources() {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        db.delete("tb_new_resource_log", "cataid = ?  OR cataid = ? ", new String[] {
                "100000024",
                "100000023"
        });
    }

    /**
     * get recent resources from db by user ORDER BY update_time DESC LIMIT 50
     */
    public List<ResourceLog> getRecentResources(String userId) {
        // getUserWhereClause has one placeholder, so only the user id is bound. Rows from both
        // groups are mixed, newest first, with at most 50 returned.
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getUserWhereClause() + " ORDER BY update_time DESC LIMIT 50";
        String[] selectionArgs = new String[] {userId};
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        return query(c, rowMapper);
    }

    /**
     * A limit of 0 means no LIMIT clause.
     */
    public List<ResourceLog> getTopResources(String userId) {
        return getTopResourcesWithLimit(userId, 0);
    }
    /**
     * get resources from db by user WHERE top_sign = 1 ORDER BY order_number ASC
     */
    public List<ResourceLog> getTopResourcesWithLimit(String userId, int rows) {
        // A rows value of 0 or less adds no limit, and 3 appends " LIMIT 3". The number is
        // concatenated into the SQL text rather than bound.
        String limitSql = rows > 0 ? " LIMIT " + rows : "";
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getTopSignWhereClause() + " ORDER BY order_number ASC" + limitSql;
        String[] selectionArgs = new String[] {userId, "1"};

        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        return query(c, rowMapper);
    }

    public List<ResourceLog> getNormalResources(String userId) {
        return getNormalResourcesWithLimit(userId, 0);
    }

    /**
     * get resources from db by user WHERE  top_sign = 0 ORDER BY order_number ASC
     */
    public List<ResourceLog> getNormalResourcesWithLimit(String userId, int rows) {
        String limitSql = rows > 0 ? " LIMIT " + rows : "";
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getTopSignWhereClause() + " ORDER BY order_number ASC" + limitSql;
        String[] selectionArgs = new String[] {userId, "0"};

        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        return query(c, rowMapper);
    }

    //查询原始资源是否存在
    public ResourceLog getResource(String userId, String cataid, String key) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        // The arguments follow the placeholder order of getKeyWhereClause (user, cataid, key).
        // When several rows match, only the first is returned, and null is returned when none
        // match.
        Cursor cursor = db.query(getTableName(), null, getKeyWhereClause(), new String[] {userId, cataid, key}, null, null, null);
        ResourceLog resourceLog = null;
        if (cursor.moveToNext()) {
            resourceLog = rowMapper.mapRow(cursor);
        }
        cursor.close();
        return resourceLog;
    }

    /**
     * 获得次最大的order_number
     * @param userId
     * @param top_sign
     */
    public int getNextOrderNumber(String userId, int top_sign) {
        // Returns one past the group's largest order_number. For example, orders 0, 1 and 4 give
        // 5, and an empty group gives 0.
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getTopSignWhereClause() + " ORDER BY order_number DESC LIMIT 1";
        String[] selectionArgs = new String[] {userId, top_sign + ""};

        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        ResourceLog lastResource = null;
        if (c.moveToNext()) {
            lastResource = rowMapper.mapRow(c);
        }
        c.close();
        if (lastResource == null) {
            return 0;
        }
        return lastResource.getOrderNumber() + 1;
    }

    /**
     * 获得这个区间的元素
     * @param userId
     * @param rows
     * @param top_sign
     */
    public List<ResourceLog> getResourcesInRange(String userId, int rows, int top_sign) {
        // Returns the group's first rows by ascending order_number, or all of them when rows is 0
        // or less.
        String limitSql = rows > 0 ? " LIMIT " + rows : "";
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getTopSignWhereClause() + " ORDER BY order_number ASC" + limitSql;
        String[] selectionArgs = new String[] {userId, top_sign + ""};

        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        return query(c, rowMapper);
    }

    /**
     * Reads at most three rows, so this returns the third-lowest order in the group, or the last
     * one when there are fewer. A group of two returns its second row.
     */
    public ResourceLog getLastResource(String userId, int top_sign) {
        List<ResourceLog> lastResults = getResourcesInRange(userId, 3, top_sign);
        if (!lastResults.isEmpty()) {
            return lastResults.get(lastResults.size() - 1);
        }
        return null;
    }

    /**
     * 获得最小的order_number
     * @param userId
     */
    public int getPrevTopOrderNumber(String userId) {
        // Returns one below the smallest pinned order_number, so a new row can be placed in front.
        // A smallest value of 2 gives 1 and a smallest value of 0 gives -1, while an empty group
        // gives 0.
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getTopSignWhereClause() + " ORDER BY order_number ASC LIMIT 1";
        String[] selectionArgs = new String[] {userId, "1"};

        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        ResourceLog lastResource = null;
        if (c.moveToNext()) {
            lastResource = rowMapper.mapRow(c);
        }
        c.close();
        if (lastResource == null) {
            return 0;
        }
        return lastResource.getOrderNumber() - 1;
    }

    /**
     * 获得top_sign=0的最小的order_number
     * @param userId
     */
    public int getPrevNormalOrderNumber(String userId) {
        // Same rule for the normal group: one below its smallest order_number, or 0 when the group
        // is empty.
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getTopSignWhereClause() + " ORDER BY order_number ASC LIMIT 1";
        String[] selectionArgs = new String[] {userId, "0"};

        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        ResourceLog lastResource = null;
        if (c.moveToNext()) {
            lastResource = rowMapper.mapRow(c);
        }
        c.close();
        if (lastResource == null) {
            return 0;
        }
        return lastResource.getOrderNumber() - 1;
    }

    @NonNull
    private String getTableName() {
        // Checks sqlite_master on every call, so the answer follows the current schema.
        return isOldTableExists() ?
                "tb_resource_log" :
                "tb_new_resource_log";
    }

    /**
     * Keeps the first limit rows of the user's normal group by order_number and removes the rest.
     * For example, with limit 3 and five rows ordered 0 to 4, rows 0, 1 and 2 remain. The kept
     * rows are read before the transaction; the delete and the re-inserts run inside it, so a
     * failed insertOrThrow rolls back the delete as well.
     */
    public void trimResources(String userId, int limit) {
        String tableName = getTableName();
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        // 1.get
        String sql = "SELECT * FROM " + getTableName() + " WHERE " +
                getTopSignWhereClause() + " ORDER BY order_number ASC";
        String[] selectionArgs = new String[] {userId,"0"};
        Cursor c = db.rawQuery(sql, selectionArgs);
        // A group already at or under the limit is left untouched.
        if (c.getCount() <= limit) {
            c.close();
            return;
        }
        List<ResourceLog> results = new ArrayList<>();
        int i = 0 ;
        // The counter stops the copy once limit rows have been taken from the ascending cursor.
        while (c.moveToNext() && i < limit) {
            results.add(rowMapper.mapRow(c));
            i++;
        }
        c.close();
        db.beginTransaction();
        try {
            // 2.delete all
            sql = "DELETE FROM "+tableName+" WHERE " + getTopSignWhereClause();
            db.execSQL(sql, new String[] {userId,"0"});
            // 3.insert
            // Kept rows are re-inserted with their original order_number and timestamps because
            // buildValues copies every field.
            for(ResourceLog log : results){
                ContentValues values = buildValues(log);
                db.insertOrThrow(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the new row id, or -1 from SQLiteDatabase.insert on error.
     */
    public long insertResource(ResourceLog log) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        ContentValues values = buildValues(log);
        return db.insert(getTableName(), null, values);
    }

    public int deleteByUser(String userId) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        return db.delete(getTableName(), getUserWhereClause(), new String[] {userId});
    }

    /**
     * Deletes one whole group for the user and returns the number of rows removed.
     */
    public int deleteByTopSign(String userId, int topSign) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        return db.delete(getTableName(), getTopSignWhereClause(), new String[] {userId, topSign + ""});
    }

    public int deleteResource(String userId, String cataId, String resourceKey) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        return db.delete(getTableName(), getKeyWhereClause(), new String[] {userId, cataId, resourceKey});
    }

    /**
     * Matches on the user, cataid and key held in the log itself and overwrites every column.
     * Returns the number of rows changed.
     */
    public int updateResource(ResourceLog log) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        ContentValues values = buildValues(log);
        return db.update(getTableName(), values, getKeyWhereClause(),
                new String[] {log.getUserId(), log.getCataid(), log.getKey()});
    }

    /**
     * Reads the legacy table directly, whichever table getTableName would choose, across all
     * users.
     */
    public List<ResourceLog> getAllResources() {
        String sql = "SELECT * FROM tb_resource_log ORDER BY order_number ASC";
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[] {});
        return query(c, rowMapper);
    }

    /**
     * After the drop, isOldTableExists turns false and getTableName resolves to
     * tb_new_resource_log.
     */
    public void dropOldTable() {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        db.execSQL("DROP TABLE tb_resource_log");
    }

    /**
     * With LIMIT 1 the count is 0 or 1, so it is 1 exactly when the legacy table is present.
     */
    public boolean isOldTableExists() {
        String sql = "SELECT name FROM sqlite_master where type='table' and name ='tb_resource_log' LIMIT 1";
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[] {});
        int count = c.getCount();
        c.close();
        return count == 1;
    }

    /**
     * Empties tb_new_resource_log for all users, regardless of getTableName.
     */
    public void clearNewResources() {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        db.execSQL("DELETE FROM tb_new_resource_log");
    }

    /**
     * Writes to the legacy table directly, whichever table getTableName would choose.
     */
    public long insertLegacyResource(ResourceLog log) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        ContentValues values = buildValues(log);
        return db.insert("tb_resource_log", null, values);
    }

    public void createLegacyTable() {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        DbTableManager.createTable(db, new ResourceTableCreator(), "tb_resource_log");
    }

    /**
     * All rows are inserted in one transaction, committed after the loop, and the table name is
     * resolved again for each row.
     */
    public void insertResources(List<ResourceLog> resources) {
        try{
            SQLiteDatabase db = DatabaseManager.getWritableDatabase();
            db.beginTransaction();
            for(ResourceLog log : resources) {
                ContentValues values = buildValues(log);
                db.insert(getTableName(), null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One placeholder: the user id.
     */
    public String getUserWhereClause() {
        return "user_id = ? ";
    }

    /**
     * Three placeholders in the order user, cataid, resource key; every caller's argument array
     * follows this order.
     */
    public String getKeyWhereClause() {
        return "user_id = ? AND cataid = ? AND resource_key = ? ";
    }

    /**
     * Two placeholders: the user id and then the top_sign value as a string.
     */
    public String getTopSignWhereClause() {
        return "user_id = ? AND top_sign = ? ";
    }
}
