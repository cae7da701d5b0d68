/*
 * Stores a user's HomeResource entries in the SQLite table tb_home_resource, one row per user_id,
 * cataid and resource_key triple, along with the JSON, update time, top sign, order number and
 * record count. ROW_MAPPER and toContentValues convert between rows and objects using the same
 * column names. The two where-clause builders supply the filters that every query, update and
 * delete binds its arguments to. Each database call goes through NBSSQLiteInstrumentation when db
 * is a SQLiteDatabase, which holds for any non-null db because that is its declared type.
 * replaceAll swaps a user's whole set inside one transaction.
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
import com.elnoren.mobile.resource.home.HomeResource;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class HomeResourceDao extends BaseDao {

    /**
     * Reads the same eight columns that toContentValues writes, so a column added to one must also
     * be added to the other.
     */
    public static final RowMapper<HomeResource> ROW_MAPPER = new AbstractRowMapper<HomeResource>() {

        @Override
        public HomeResource mapRow(Cursor c) throws SQLiteException {
            HomeResource entity = new HomeResource();
            entity.setUserId(getString(c, "user_id"));
            entity.setCataid(getString(c, "cataid"));
            entity.setKey(getString(c, "resource_key"));
            entity.setResourceJson(getString(c, "resource_json"));
            entity.setUpdateTime(getLong(c, "update_time"));
            entity.setTopSign(getInt(c, "top_sign"));
            entity.setOrderNumber(getInt(c, "order_number"));
            entity.setRecordCount(getInt(c, "record_count"));
            return entity;
        }
    };

    public HomeResourceDao(Context context) {
        super(context);
        // Asks DbTableManager to ensure tb_home_resource exists with HomeFolderTable's definition
        // before any method of this DAO touches it.
        DbTableManager.ensureTable(dbHelper.getWritableDb(), new HomeFolderTable(), "tb_home_resource");
    }

    private ContentValues toContentValues(HomeResource homeResource) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", homeResource.getUserId());
        cv.put("cataid", homeResource.getCataid());
        cv.put("resource_key", homeResource.getKey());
        cv.put("resource_json", homeResource.getResourceJson());
        cv.put("update_time", homeResource.getUpdateTime());
        cv.put("top_sign", homeResource.getTopSign());
        cv.put("order_number", homeResource.getOrderNumber());
        cv.put("record_count", homeResource.getRecordCount());
        return cv;
    }

    /**
     * 查询用户的全部资源，按更新时间倒序
     *
     * @param userId 用户ID
     * @return list
     */
    public List<HomeResource> queryByUserId(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Binds userId to the single placeholder in userIdWhereClause. Rows come back with the
        // newest update_time first.
        String sql = "SELECT * FROM tb_home_resource WHERE "
                + userIdWhereClause() + " ORDER BY update_time DESC";
        String[] args = new String[]{userId};
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db, sql, args) : db.rawQuery(sql, args);
        return query(cursor, ROW_MAPPER);
    }

    /**
     * 查询资源
     *
     * @param userId  用户ID
     * @param cataid  资源分类id
     * @param rsKey   资源key
     * @return HomeResource，不存在时为 null
     */
    public HomeResource findByKey(String userId, String cataid, String rsKey) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, "tb_home_resource", null, this.keyWhereClause(),
                new String[]{userId, cataid, rsKey}, null, null, null) : db.query("tb_home_resource", null, this.keyWhereClause(),
                new String[]{userId, cataid, rsKey}, null, null, null);
        HomeResource resource = null;
        // Only the first matching row is mapped, and null is returned when no row matches.
        if (cursor.moveToNext()) {
            resource = ROW_MAPPER.mapRow(cursor);
        }
        cursor.close();
        return resource;
    }

    /**
     * 查询用户是否有此资源
     *
     * @param userId  用户ID
     * @param cataid  资源分类id
     * @param rsKey   资源key
     * @return boolean
     */
    public boolean exists(String userId, String cataid, String rsKey) {
        boolean ret = false;
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor c = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, "tb_home_resource", null, this.keyWhereClause(),
                new String[]{userId, cataid, rsKey}, null, null, null) : db.query("tb_home_resource", null, this.keyWhereClause(),
                new String[]{userId, cataid, rsKey}, null, null, null);
        // Runs the same query as findByKey but only reports whether a row matched, without mapping
        // it.
        if (c.moveToNext()) {
            ret = true;
        }
        c.close();
        return ret;
    }

    /**
     * 添加资源
     */
    public long insert(HomeResource homeResource) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(homeResource);
        // Returns the result of the insert call, which for SQLiteDatabase is the new row id or -1
        // on failure. No check for an existing row with the same key is made here.
        return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.insert(db, "tb_home_resource", null, cv) : db.insert("tb_home_resource", null, cv);
    }

    /**
     * 删除用户的全部资源
     *
     * @param userId 用户ID
     * @return int
     */
    public int deleteByUserId(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String whereClause = this.userIdWhereClause();
        String[] whereArgs = new String[]{userId};
        // Returns the number of rows removed, which is 0 for a userId that has no rows.
        return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, "tb_home_resource", whereClause,
                whereArgs) : db.delete("tb_home_resource", whereClause, whereArgs);
    }

    /**
     * 删除资源
     *
     * @param userId  用户ID
     * @param cataid  资源分类id
     * @param rsKey   资源key
     * @return int
     */
    public int deleteByKey(String userId, String cataid, String rsKey) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String whereClause = this.keyWhereClause();
        String[] whereArgs = new String[]{userId, cataid, rsKey};
        return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, "tb_home_resource", whereClause,
                whereArgs) : db.delete("tb_home_resource", whereClause, whereArgs);
    }

    /**
     * 更新资源
     * @param homeResource 资源
     * @return int
     */
    public int update(HomeResource homeResource) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(homeResource);
        String whereClause = this.keyWhereClause();
        // The row is found by the entity's own key fields. So update can rewrite the data columns
        // but cannot move a row to another user, category or key: changed key fields simply match
        // no row, and 0 is returned.
        String[] whereArgs = new String[]{homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey()};
        return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.update(db, "tb_home_resource", cv, whereClause,
                whereArgs) : db.update("tb_home_resource", cv, whereClause, whereArgs);
    }

    /**
     * 删除用户之前的所有资源，重新保存一份新的内容
     *
     * @param userId  用户ID
     * @param newList 新内容
     */
    public void replaceAll(String userId, List<HomeResource> newList) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // The delete and all the inserts share one transaction. If any call throws, endTransaction
        // runs without setTransactionSuccessful and the old rows stay. An empty newList leaves the
        // user with no rows.
        db.beginTransaction();
        try {
        String whereClause = this.userIdWhereClause();
        String[] whereArgs = new String[]{userId};
        boolean isSQLiteDb = db instanceof SQLiteDatabase;
        if (!isSQLiteDb) {
            db.delete("tb_home_resource", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "tb_home_resource", whereClause, whereArgs);
        }
        for (HomeResource item : newList) {
            ContentValues cv = toContentValues(item);
            if (!isSQLiteDb) {
                db.insert("tb_home_resource", null, cv);
            } else {
                NBSSQLiteInstrumentation.insert(db, "tb_home_resource", null, cv);
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Has one placeholder, bound to userId by queryByUserId, deleteByUserId and replaceAll.
     */
    public String userIdWhereClause() {
        return "user_id = ? ";
    }

    /**
     * Has three placeholders, bound in the order user id, cataid, resource key by findByKey,
     * exists, deleteByKey and update.
     */
    public String keyWhereClause() {
        return "user_id = ? AND cataid = ? AND resource_key = ? ";
    }
}
