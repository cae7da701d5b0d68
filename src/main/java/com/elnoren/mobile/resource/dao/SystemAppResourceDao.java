/*
 * Keeps each user's system app resources in the local SQLite table tb_res_system_app, turning
 * Resource objects into rows with toContentValues and rows back into Resource objects with
 * rowMapper. Rows are addressed by user_id, cata_id and key for delete and update, and listed
 * either by owner or by owner, cata_id and folder_id, always in ascending res_order. Unlike the
 * course and subject tables, this one stores the order in res_order and the folder in folder_id,
 * and keeps no pin flag. The shared instance comes from getInstance, and its constructor makes
 * sure the table exists.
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
public class SystemAppResourceDao extends BaseDao {

	private static SystemAppResourceDao instance;
	/**
	 * The order comes from res_order and the folder from folder_id, which is read as an int before
	 * it is passed to setCfid; no pin flag is read.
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
			r.setOrder(getInt(cursor, "res_order"));
			r.setCfid(getInt(cursor, "folder_id"));
			return r;
		}
	};

	/**
	 * Templates with ? placeholders, filled by each method's whereArgs in the same order.
	 */
	private String ownerWhere = "user_id = ? ";
	private String ownerCataKeyWhere = "user_id = ? AND cata_id = ? AND key = ? ";
	private String ownerCataFolderWhere = "user_id = ? AND cata_id = ? AND folder_id = ? ";

	/**
	 * Keeps the application context, so the shared instance does not hold on to a short-lived
	 * caller context.
	 */
	public static SystemAppResourceDao getInstance(Context context) {

		if (instance == null) {
			instance = new SystemAppResourceDao(context.getApplicationContext());
		}
		return instance;
	}

	public SystemAppResourceDao(Context context) {
		super(context);
		// Runs on every construction, before any query, and hands the writable database, a
		// SystemAppTableCreator and the table name to DbTableManager.ensureTable.
		DbTableManager.ensureTable(DatabaseManager.getWritableDb(), new SystemAppTableCreator(), "tb_res_system_app");
	}

	/**
	 * Writes six columns: getOrder goes to res_order and getCfid goes to folder_id, which are the
	 * names rowMapper reads back.
	 */
	private ContentValues toContentValues(Resource p) {
		ContentValues values = new ContentValues();
		values.put("user_id", p.getOwner());
		values.put("cata_id", p.getCataid());
		values.put("key", p.getKey());
		values.put("content", p.getContent());
		values.put("res_order", p.getOrder());
		values.put("folder_id", p.getCfid());
		return values;
	}

	// 获取用户资源[ 排列升序]
	public List<Resource> listByOwner(String owner) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String where = ownerWhere;
		String[] whereArgs = new String[] { owner };
		
		// A non-null SQLiteDatabase always passes the instanceof test, so the call goes through
		// NBSSQLiteInstrumentation.query with the same arguments.
		Cursor cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_system_app", null, where, whereArgs, null, null, "res_order ASC"):NBSSQLiteInstrumentation.query(db,"tb_res_system_app", null, where, whereArgs, null, null, "res_order ASC");
				
		return query(cursor, rowMapper);
	}

	// 获取用户资源[ 排列升序]
	public List<Resource> listByOwnerCataFolder(String owner, String cataid, String folderid) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String where = ownerCataFolderWhere;
		// The caller passes folderid already as a string, and it is bound in the third position to
		// match folder_id.
		String[] whereArgs = new String[] { owner, cataid, folderid };
		
		Cursor cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_system_app", null, where, whereArgs, null, null, "res_order ASC"):NBSSQLiteInstrumentation.query(db,"tb_res_system_app", null, where, whereArgs, null, null, "res_order ASC");
				
		return query(cursor, rowMapper);
	}

	// 插入资源
	public long insertResource(Resource r) {

		ContentValues initialValues = toContentValues(r);
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		long id = !(db instanceof SQLiteDatabase)?db.insert("tb_res_system_app", null, initialValues):NBSSQLiteInstrumentation.insert(db,"tb_res_system_app", null, initialValues);
				
		return id;
	}

	// 用户资源列表：向本地保存资源列表
	public void insertAllResources(List<Resource> l) {
		// Conversion happens before the transaction opens, so the transaction holds only the
		// inserts.
		List<ContentValues> initLists = new ArrayList<ContentValues>();

		for (Resource r : l) {
			ContentValues initialValues = toContentValues(r);
			initLists.add(initialValues);
		}
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		db.beginTransaction();
		for (ContentValues c : initLists) {
			if(!(db instanceof SQLiteDatabase))
				db.insert("tb_res_system_app", null, c);
			else
				NBSSQLiteInstrumentation.insert(db,"tb_res_system_app", null, c);
		}
		// A single commit after the loop stores all the rows together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// 用户资源列表：全量替换
	public void replaceAllResources(String owner, List<Resource> l) {
		// Only owner's rows are deleted, and each inserted row keeps the user_id from its own
		// Resource.
		List<ContentValues> initLists = new ArrayList<ContentValues>();
		for (Resource r : l) {
			ContentValues initialValues = toContentValues(r);
			initLists.add(initialValues);
		}
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		db.beginTransaction();
		// If anything throws before setTransactionSuccessful, endTransaction in the finally block
		// rolls back both the delete and the inserts, leaving the old rows in place.
		try {
		if(!(db instanceof SQLiteDatabase))
			db.delete("tb_res_system_app", ownerWhere, new String[] { owner });
		else
			NBSSQLiteInstrumentation.delete(db,"tb_res_system_app", ownerWhere, new String[] { owner });
		for (ContentValues c : initLists) {
			if(!(db instanceof SQLiteDatabase))
				db.insert("tb_res_system_app", null, c);
			else
				NBSSQLiteInstrumentation.insert(db,"tb_res_system_app", null, c);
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
		// Returns the count of rows removed, or 0 when nothing matched.
		return !(db instanceof SQLiteDatabase)?db.delete("tb_res_system_app", where, whereArgs):NBSSQLiteInstrumentation.delete(db,"tb_res_system_app", where, whereArgs);
	}

	// 删除某用户所有资源
	public int deleteByOwner(String owner) {
		SQLiteDatabase db = DatabaseManager.getWritableDb();

		String where = ownerWhere;
		String[] whereArgs = new String[] { owner };
		
		return !(db instanceof SQLiteDatabase)?db.delete("tb_res_system_app", where, whereArgs):NBSSQLiteInstrumentation.delete(db,"tb_res_system_app", where, whereArgs);
	}

	public int updateResource(Resource r) {
		SQLiteDatabase db = DatabaseManager.getWritableDb();

		ContentValues values = toContentValues(r);
		String where = ownerCataKeyWhere;
		// The row is found by r's own owner, cata_id and key, so those cannot change here; every
		// other column, including res_order and folder_id, is overwritten, and 0 is returned when
		// nothing matches.
		String[] whereArgs = new String[] { r.getOwner(), r.getCataid(), r.getKey() };
		return !(db instanceof SQLiteDatabase)?db.update("tb_res_system_app", values, where, whereArgs):NBSSQLiteInstrumentation.update(db,"tb_res_system_app", values, where, whereArgs);
	}

}
