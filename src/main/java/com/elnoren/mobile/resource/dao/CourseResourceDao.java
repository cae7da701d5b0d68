/*
 * Keeps each user's course resources in the local SQLite table tb_res_course, turning Resource
 * objects into rows with toContentValues and rows back into Resource objects with rowMapper.
 * Single rows are found by the triple user_id, cata_id and key, and lookup, delete and update all
 * match on it. Ordering lives in the sn column: listByOwner returns rows in ascending sn, and
 * updateTopSign asks getTopOrder for an sn just below the lowest pinned row so that a newly pinned
 * item sorts ahead of the others. The shared instance comes from getInstance, and its constructor
 * makes sure the table exists first.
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
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseResourceDao extends BaseDao {

	/**
	 * Created lazily; getInstance fills it on the first call and returns that same object
	 * afterwards.
	 */
	private static CourseResourceDao instance;
	/**
	 * Reads each column by name, so the names here must match the ones toContentValues writes,
	 * including top_sign, which this table spells with an underscore.
	 */
	public final static RowMapper<Resource> rowMapper = new AbstractRowMapper() {

		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return toResource(cursor);
		}

		public Resource toResource(Cursor cursor) throws SQLiteException {
			Resource r = new Resource();
			r.setOwner(getString(cursor, "user_id"));
			r.setCataid(getString(cursor, "cata_id"));
			r.setKey(getString(cursor, "key"));
			r.setContent(getString(cursor, "content"));
			r.setOrder(getInt(cursor, "sn"));
			r.setCfid((getLong(cursor, "cfid")));
			r.setTopsign(getInt(cursor, "top_sign"));
			return r;
		}
	};

	/**
	 * Selection templates with ? placeholders; each method builds whereArgs in the same order, so
	 * the values are bound as arguments rather than pasted into the SQL.
	 */
	private String ownerWhere = "user_id = ? ";
	private String ownerCataKeyWhere = "user_id = ? AND cata_id = ? AND key = ? ";
	/**
	 * Used only by the raw queries in getTopOrder and getUntopOrder, which bind the flag as the
	 * string "1" or "0".
	 */
	private String ownerTopSignWhere = "user_id = ? AND top_sign = ? ";

	/**
	 * Keeps the application context rather than the caller's, so the shared instance does not hold
	 * on to a short-lived context passed in.
	 */
	public static CourseResourceDao getInstance(Context context) {

		if (instance == null) {
			instance = new CourseResourceDao(context.getApplicationContext());
		}
		return instance;
	}

	public CourseResourceDao(Context context) {
		super(context);
		// Runs on every construction, before any query, and hands the writable database, a
		// CourseTableCreator and the table name to DbTableManager.ensureTable.
		DbTableManager.ensureTable(DatabaseManager.getWritableDb(), new CourseTableCreator(), "tb_res_course");
	}

	/**
	 * Writes all seven columns, so an update built from these values overwrites every column, not
	 * only the ones that changed.
	 */
	private ContentValues toContentValues(Resource p) {
		ContentValues values = new ContentValues();
		values.put("user_id", p.getOwner());
		values.put("cata_id", p.getCataid());
		values.put("key", p.getKey());
		values.put("content", p.getContent());
		values.put("sn", p.getOrder());
		values.put("cfid", p.getCfid());
		values.put("top_sign", p.getTopsign());
		return values;
	}

	// 获取用户资源[ 排列升序]
	public List<Resource> listByOwner(String owner) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String where = ownerWhere;
		String[] whereArgs = new String[] { owner };
		
	    // A declared SQLiteDatabase that is non-null always passes the instanceof test, so the
	    // query goes through NBSSQLiteInstrumentation.query with the same arguments as the plain
	    // call.
	    Cursor cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_course", null, where, whereArgs, null, null, "sn ASC"):NBSSQLiteInstrumentation.query(db,"tb_res_course", null, where, whereArgs, null, null, "sn ASC");
				
		// BaseDao.query builds the result list from the cursor using rowMapper.
		return query(cursor, rowMapper);
	}

	public Resource queryOne(String owner, String cataid, String key) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String where = ownerCataKeyWhere;
		String[] whereArgs = new String[] { owner, cataid, key };
		
	    Cursor cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_course", null, where, whereArgs, null, null, null):NBSSQLiteInstrumentation.query(db,"tb_res_course", null, where, whereArgs, null, null, null);
				
		Resource resource = null;

		// Only the first matching row is mapped, and any further rows with the same owner, cata_id
		// and key are ignored; with no match the method returns null.
		if (cursor.moveToNext()) {
			resource = rowMapper.mapRow(cursor);
		}
		cursor.close();

		return resource;
	}

	public boolean exists(String owner, String cataid, String key) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String where = ownerCataKeyWhere;
		String[] whereArgs = new String[] { owner, cataid, key };
		Cursor cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_course", null, where, whereArgs, null, null, null):NBSSQLiteInstrumentation.query(db,"tb_res_course", null, where, whereArgs, null, null, null);
		try {
			// A null cursor, an empty result or an exception while counting all give false, and
			// the finally block closes the cursor in each case.
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 插入资源
	public long insertResource(Resource r) {

		ContentValues initialValues = toContentValues(r);
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		
		// Returns the new row id; SQLiteDatabase.insert reports a failed insert as -1.
		long id =  !(db instanceof SQLiteDatabase)?db.insert("tb_res_course", null, initialValues):NBSSQLiteInstrumentation.insert(db,"tb_res_course", null, initialValues);
				
		return id;
	}

	// 用户资源列表：向本地保存资源列表
	public void insertAllResources(List<Resource> l) {
		// Every Resource is converted before the transaction opens, so the transaction holds only
		// the insert loop.
		List<ContentValues> initLists = new ArrayList<ContentValues>();

		for (Resource r : l) {
			ContentValues initialValues = toContentValues(r);
			initLists.add(initialValues);
		}
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		db.beginTransaction();
		for (ContentValues c : initLists) {
		    if(!(db instanceof SQLiteDatabase))
		    	db.insert("tb_res_course", null, c);
		    else
		    	NBSSQLiteInstrumentation.insert(db,"tb_res_course", null, c);
		}
		// Marking success before endTransaction commits all the inserted rows together instead of
		// once per row.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// 用户资源列表：全量替换
	public void replaceAllResources(String owner, List<Resource> l) {
		// Only rows whose user_id equals owner are deleted, while each inserted row keeps the
		// user_id of its own Resource, so the list must belong to owner for this to act as a true
		// replacement.
		List<ContentValues> initLists = new ArrayList<ContentValues>();
		for (Resource r : l) {
			ContentValues initialValues = toContentValues(r);
			initLists.add(initialValues);
		}
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		db.beginTransaction();
		// The delete and the inserts share one transaction: if anything throws before
		// setTransactionSuccessful, endTransaction in the finally block rolls everything back and
		// the old rows stay.
		try {
	    if(!(db instanceof SQLiteDatabase))
	    	db.delete("tb_res_course", ownerWhere, new String[] { owner });
	    else
	    	NBSSQLiteInstrumentation.delete(db,"tb_res_course", ownerWhere,
					new String[]{owner});
		for (ContentValues c : initLists) {
		    if(!(db instanceof SQLiteDatabase))
		    	db.insert("tb_res_course", null, c);
		    else
		    	NBSSQLiteInstrumentation.insert(db,"tb_res_course", null, c);
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 删除指定区域及资源值的资源
	public int deleteOne(String owner, String cataid, String key) {
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		String where = ownerCataKeyWhere;
		String[] whereArgs = new String[] { owner, cataid, key };
		
		// Returns the number of rows removed, or 0 when nothing matched.
		return !(db instanceof SQLiteDatabase)?db.delete("tb_res_course", where, whereArgs):NBSSQLiteInstrumentation.delete(db,"tb_res_course", where, whereArgs);
	}

	// 删除某用户所有资源
	public int deleteByOwner(String owner) {
		SQLiteDatabase db = DatabaseManager.getWritableDb();

		String where = ownerWhere;
		String[] whereArgs = new String[] { owner };
		
		return !(db instanceof SQLiteDatabase)?db.delete("tb_res_course", where, whereArgs):NBSSQLiteInstrumentation.delete(db,"tb_res_course", where, whereArgs);
	}

	public int updateResource(Resource r) {
		SQLiteDatabase db = DatabaseManager.getWritableDb();

		ContentValues values = toContentValues(r);
		String where = ownerCataKeyWhere;
		// The match uses the key fields of r itself, so those three values cannot be changed
		// through this method; if no row matches, nothing is inserted and 0 is returned.
		String[] whereArgs = new String[] { r.getOwner(), r.getCataid(), r.getKey() };
		return !(db instanceof SQLiteDatabase)?db.update("tb_res_course", values, where, whereArgs):NBSSQLiteInstrumentation.update(db,"tb_res_course", values, where, whereArgs);
	}

	public int updateTopSign(Resource r) {

		SQLiteDatabase db = DatabaseManager.getWritableDb();
		ContentValues values = new ContentValues();
		int order;
		// Pinning (topsign 1) takes an sn just below the lowest pinned row, and any other value
		// resets sn to 0. Example: pinned rows at sn 2 and 5 give the new pin sn 1, which sorts
		// first under listByOwner's ascending order; with no pinned rows the new pin gets 0.
		order = r.getTopsign() == 1 ? getTopOrder(r.getOwner()) : 0;
		values.put("sn", order);
		values.put("top_sign", r.getTopsign());

		String where = ownerCataKeyWhere;
		String[] whereArgs = new String[] { r.getOwner(), r.getCataid(), r.getKey() };
		// Only sn and top_sign are written, and every other column of the matched row stays as it
		// was.
		return  !(db instanceof SQLiteDatabase)?db.update("tb_res_course", values, where, whereArgs):NBSSQLiteInstrumentation.update(db,"tb_res_course", values, where, whereArgs);

	}

	public int getTopOrder(String owner) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();

		// The placeholders stay as ?, and whereArgs binds owner and "1", so only that owner's
		// pinned rows are read, lowest sn first.
		String sql = "SELECT * FROM tb_res_course WHERE " + ownerTopSignWhere + " ORDER BY sn ASC";
		String[] whereArgs = new String[] { owner, "1" };
		
		Cursor cursor = !(db instanceof SQLiteDatabase)?db.rawQuery(sql, whereArgs):NBSSQLiteInstrumentation.rawQuery(db,sql, whereArgs);
		Resource resource = null;
		if (cursor.moveToNext()) {
			resource = rowMapper.mapRow(cursor);
		}
		cursor.close();

		if (resource == null) {
			return 0;
		} else {

			// One less than the smallest pinned sn, so 3 gives 2; when the owner has no pinned row
			// the result is 0.
			return resource.getOrder() - 1;
		}
	}

	/**
	 * Does the same lookup as getTopOrder but over rows with top_sign 0: returns one less than the
	 * smallest unpinned sn, or 0 when the owner has none.
	 */
	public int getUntopOrder(String owner) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String sql = "SELECT * FROM tb_res_course WHERE " + ownerTopSignWhere + " ORDER BY sn ASC";
		String[] whereArgs = new String[] { owner, "0" };
		Cursor cursor =  !(db instanceof SQLiteDatabase)?db.rawQuery(sql, whereArgs):NBSSQLiteInstrumentation.rawQuery(db,sql, whereArgs);
		Resource resource = null;
		if (cursor.moveToNext()) {
			resource = rowMapper.mapRow(cursor);
		}
		cursor.close();

		if (resource == null) {
			return 0;
		} else {
			return resource.getOrder() - 1;
		}
	}

}
