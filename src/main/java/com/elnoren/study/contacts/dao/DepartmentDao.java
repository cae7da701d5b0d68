/*
 * Stores contact departments in the contact_department SQLite table and reads them back as
 * ContactsDepartmentInfo objects. One instance, bound to the application context, serves all
 * callers. Each method opens the database through the inherited helper and runs one query or
 * write, and read cursors go to the inherited query, get or exist helpers together with the shared
 * row mapper. Writes turn a department into column values and store its config as JSON, which the
 * mapper passes back as a string on read. Departments count as custom when their custom column
 * equals 1.
 */
package com.elnoren.study.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class DepartmentDao extends BaseDao {
    private static DepartmentDao instance;
    /**
     * Shared, stateless mapper used by every read method to turn a cursor row into a department.
     */
    public static final RowMapper<ContactsDepartmentInfo> MAPPER = new DepartmentRowMapper();

    private static class DepartmentRowMapper extends AbstractRowMapper {
        
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toDepartment(cursor);
        }
        

        /**
         * Reads columns by name, so column order does not matter; config is handed over as the raw
         * JSON text that toValues wrote.
         */
        public ContactsDepartmentInfo toDepartment(Cursor cursor) throws SQLiteException {
            ContactsDepartmentInfo department = new ContactsDepartmentInfo();
            department.setId(getString(cursor, "id"));
            department.setName(getString(cursor, "name"));
            department.setLevel(getInt(cursor, "level"));
            department.setPid(getString(cursor, "pid"));
            department.setType(getInt(cursor, "type"));
            department.setCustom(getInt(cursor, "custom"));
            department.setCreatorid(getInt(cursor, "creatorid"));
            department.setUsercount(getInt(cursor, "usercount"));
            department.setDeptConfigJson(getString(cursor, "config"));
            department.setFid(getString(cursor, "fid"));
            return department;
        }
    }

    private DepartmentDao(Context context) {
        super(context);
        // Opens the writable database once while the singleton is built, before any query runs.
        this.dbHelper.getWritableDatabase();
    }
    
    public static synchronized DepartmentDao getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton holds
            // no reference to a short-lived Activity.
            instance = new DepartmentDao(context.getApplicationContext());
        }
        return instance;
    }

    private String tableName() {
        return "contact_department";
    }
    
    private String idWhereClause() {
        return "id = ?";
    }

    public List<ContactsDepartmentInfo> findAll() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName(), null, null, null, null, null, null);
        return query(cursor, MAPPER);
    }

    /**
     * 查询一级单位
     * @param isContainCustom true 时查询非自建单位，false 时查询自建单位
     */
    public List<ContactsDepartmentInfo> findTopLevel(boolean isContainCustom) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor;
        if (isContainCustom) {
            cursor = db.query(tableName(), null,
                "level=? and custom!=?",
                new String[]{"1", "1"},
                null,
                null,
                null);
        } else {
            cursor = db.query(tableName(), null,
                "level=? and custom=?",
                new String[]{"1", "1"},
                null,
                null,
                null);
        }
        
        return query(cursor, MAPPER);
    }
    
    /**
     * With isContainCustom true, returns the non-custom top-level departments of the given fid.
     * With false, fid takes no part in the query, and the result matches findTopLevel(false).
     */
    public List<ContactsDepartmentInfo> findByFid(boolean isContainCustom, String fid) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor;
        if (isContainCustom) {
            cursor = db.query(tableName(), null,
                "level=? and custom!=? and fid=?",
                new String[]{"1", "1", fid},
                null,
                null,
                null);
        } else {
            cursor = db.query(tableName(), null,
                "level=? and custom=?",
                new String[]{"1", "1"},
                null,
                null,
                null);
        }
        
        return query(cursor, MAPPER);
    }

    public List<ContactsDepartmentInfo> searchByName(String name, boolean isContainCustom) {
        // Example: "north campus" becomes "%north%campus%", which matches any name containing
        // "north" followed later by "campus". A null name throws before any query runs.
        name = "%" + name.replace(" ", "%") + "%";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor;
        if (isContainCustom) {
            cursor = db.query(tableName(), null, 
                    "name  like ?  and custom!=?",
                    new String[]{name, "1"}, null, null, null);
        } else {
            cursor = db.query(tableName(), null, 
                    "name  like ?  and custom=?",
                    new String[]{name, "1"}, null, null, null);
        }
        
        return query(cursor, MAPPER);
    }
    
    public List<ContactsDepartmentInfo> findByPid(String pid) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName(), null, "pid=?",
            new String[]{pid}, null, null, null);
        
        return query(cursor, MAPPER);
    }

    public ContactsDepartmentInfo findById(String id) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName(), null, idWhereClause(), new String[]{id}, null, null, null);
        return get(cursor, MAPPER);
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Reports whether at least one row matched; the other delete methods below return true
        // however many rows were removed.
        int nRows = db.delete(tableName(), idWhereClause(), new String[]{id});
        return nRows > 0;
    }

    public boolean deleteAll() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete(tableName(), null, null);
        return true;
    }

    public boolean deleteByFid(String fid) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Removes only the non-custom rows of this fid; custom departments remain.
        db.delete(tableName(), "custom!=?  and fid=?", new String[]{"1", fid});
        return true;
    }
    /**
     * 删除所有自建单位
     */
    public boolean deleteCustom() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete(tableName(), "custom=?", new String[]{"1"});
        return true;
    }

    /**
     * 删除所有自建一级单位
     */
    public boolean deleteCustomRoots() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Top-level custom departments are those whose pid is the string "-1".
        db.delete(tableName(), "custom=?  and pid=?", new String[]{"1", "-1"});
        return true;
    }
    
    public boolean update(ContactsDepartmentInfo department) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = toValues(department);
        // Rewrites every column, config included, on the row with the department's id, and returns
        // false when no row has that id.
        int nRows = db.update(tableName(), values, idWhereClause(), new String[]{department.getId()});
        return nRows > 0;
    }

    public boolean insert(ContactsDepartmentInfo department) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = toValues(department);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields false.
        long rowId = db.insert(tableName(), null, values);
        return rowId > 0;
    }

    /**
     * Runs all inserts in one transaction. The first failed insert stops the loop and leaves the
     * transaction unmarked, so endTransaction rolls back every row added before it. An empty list
     * writes nothing and returns true.
     */
    public boolean insertAll(List<ContactsDepartmentInfo> departments) {
        boolean success = true;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ContactsDepartmentInfo info : departments) {
            ContentValues values = toValues(info);
            long result = db.insert(tableName(), null, values);
            if (result <= 0) {
                success = false;
                break;
            }
        }
        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return success;
    }

    /**
     * Upsert by id: a lookup query picks between update and insert.
     */
    public boolean save(ContactsDepartmentInfo department) {
        if (exists(department.getId())) {
            return update(department);
        } else {
            return insert(department);
        }
    }
    
    private ContentValues toValues(ContactsDepartmentInfo department) {
        ContentValues values = new ContentValues();
        values.put("id", department.getId());
        values.put("name", department.getName());
        values.put("level", department.getLevel());
        values.put("pid", department.getPid());
        values.put("type", department.getType());
        values.put("custom", department.getCustom());
        values.put("creatorid", department.getCreatorid());
        values.put("usercount", department.getUsercount());
        Gson gson = GsonProvider.getGson();
        // The config object is serialised with the shared Gson instance, and the mapper hands the
        // text back through setDeptConfigJson.
        values.put("config", gson.toJson(department.getDeptConfig()));
        values.put("fid", department.getFid());
        return values;
    }

    /**
     * Runs the id query and leaves it to the inherited exist helper to judge the cursor.
     */
    public boolean exists(String id) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName(), null, idWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }
}
