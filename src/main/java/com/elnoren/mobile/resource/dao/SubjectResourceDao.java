/*
 * Keeps each user's subject resources in the local SQLite table tb_res_subject, turning Resource
 * objects into rows with toContentValues and rows back into Resource objects with rowMapper.
 * Single rows are found by user_id, cata_id and key, while listByFolder selects by the cfid
 * column. Ordering lives in sn: getNextOrder yields one more than the largest sn in the table, and
 * listByOwner sorts by sn descending, so a resource saved with that order comes first;
 * listByFolder sorts ascending instead. The shared instance comes from getInstance, and its
 * constructor makes sure the table exists.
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
public class SubjectResourceDao extends BaseDao {

	private static SubjectResourceDao instance;
	/**
	 * Reads the flag from the column "topsign", with no underscore, matching this file's
	 * toContentValues and differing from the course table.
	 */
	public static final RowMapper<Resource> rowMapper = new AbstractRowMapper() {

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
			r.setTopsign(getInt(cursor, "topsign"));
			return r;
		}
	};

	/**
	 * Templates with ? placeholders; callers build whereArgs in the same order so the values are
	 * bound, not concatenated.
	 */
	private String ownerWhere = "user_id = ? ";
	private String ownerCataKeyWhere = "user_id = ? AND cata_id = ? AND key = ? ";

	/**
	 * Keeps the application context, so the shared instance does not hold on to a short-lived
	 * caller context.
	 */
	public static SubjectResourceDao getInstance(Context context) {

		if (instance == null) {
			instance = new SubjectResourceDao(context.getApplicationContext());
		}
		return instance;
	}

	public SubjectResourceDao(Context context) {
		super(context);
		// Runs on every construction, before any query, and hands the writable database, a
		// SubjectTableCreator and the table name to DbTableManager.ensureTable.
		DbTableManager.ensureTable(DatabaseManager.getWritableDb(), new SubjectTableCreator(), "tb_res_subject");
	}

	/**
	 * Writes all seven columns, so updateResource overwrites every column of the matched row.
	 */
	private ContentValues toContentValues(Resource p) {
		ContentValues values = new ContentValues();
		values.put("user_id", p.getOwner());
		values.put("cata_id", p.getCataid());
		values.put("key", p.getKey());
		values.put("content", p.getContent());
		values.put("sn", p.getOrder());
		values.put("cfid", p.getCfid());
		values.put("topsign", p.getTopsign());
		return values;
	}

	// 获取用户资源[ 排列降序]
	public List<Resource> listByOwner(String owner) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String where = ownerWhere;
		String[] whereArgs = new String[] { owner };
		
		// A non-null SQLiteDatabase always passes the instanceof test, so the query goes through
		// NBSSQLiteInstrumentation.query with the same arguments.
		Cursor cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_subject", null, where, whereArgs, null, null, "sn DESC"):NBSSQLiteInstrumentation.query(db,"tb_res_subject", null, where, whereArgs, null, null, "sn DESC");
		
		return query(cursor, rowMapper);
	}

	public Resource queryOne(String owner, String cataid, String key) {
		SQLiteDatabase db = DatabaseManager.getReadableDb();
		String where = ownerCataKeyWhere;
		String[] whereArgs = new String[] { owner, cataid, key };
		
		Cursor cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_subject", null, where, whereArgs, null, null, null):NBSSQLiteInstrumentation.query(db,"tb_res_subject", null, where, whereArgs, null, null, null);
				
		
		Resource resource = null;

		// Only the first match is mapped; with no match the result is null.
		if (cursor.moveToNext()) {
			resource = rowMapper.mapRow(cursor);
		}
		cursor.close();

		return resource;
	}

	public List<Resource> listByFolder(String owner, long folderId) {
		List<Resource> list = new ArrayList<Resource>();
		String where = "user_id = ? AND cfid = ? ";
		// cfid is compared through a string argument, so folderId 12 is bound as "12".
		String[] whereArgs = new String[] { owner, "" + folderId };
		Cursor cursor = null;
		// Errors are printed and swallowed: the method returns whatever rows were mapped before
		// the failure, or an empty list if none were, and the cursor is closed in every case.
		try {
			SQLiteDatabase db = DatabaseManager.getReadableDb();
			cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_subject", null, where, whereArgs, null, null, "sn ASC"):NBSSQLiteInstrumentation.query(db,"tb_res_subject", null, where, whereArgs, null, null, "sn ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Resource resource = rowMapper.mapRow(cursor);
					list.add(resource);
				}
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

	/**
	 * Maps a full row only to test whether one exists; true exactly when queryOne finds a match.
	 */
	public boolean exists(String owner, String cataid, String key) {
		Resource resource = queryOne(owner, cataid, key);
		return (resource != null);
	}

	// 插入资源
	public long insertResource(Resource r) {

		ContentValues initialValues = toContentValues(r);
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		long id = !(db instanceof SQLiteDatabase)?db.insert("tb_res_subject", null, initialValues):NBSSQLiteInstrumentation.insert(db,"tb_res_subject", null, initialValues);
				
		
		return id;
	}

	// 用户资源列表：向本地保存资源列表
	public void insertAllResources(List<Resource> l) {
		// All rows are converted first, so the transaction covers only the inserts.
		List<ContentValues> initLists = new ArrayList<ContentValues>();

		for (Resource r : l) {
			ContentValues initialValues = toContentValues(r);
			initLists.add(initialValues);
		}
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		db.beginTransaction();
		for (ContentValues c : initLists) {
			if(!(db instanceof SQLiteDatabase))
				db.insert("tb_res_subject", null, c);
			else
				NBSSQLiteInstrumentation.insert(db,"tb_res_subject", null, c);
		}
		// Committing once after the loop stores every row together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// 用户资源列表：全量替换
	public void replaceAllResources(String owner, List<Resource> l) {
		// Only owner's rows are deleted, and the inserted rows keep the user_id of each Resource.
		List<ContentValues> initLists = new ArrayList<ContentValues>();
		for (Resource r : l) {
			ContentValues initialValues = toContentValues(r);
			initLists.add(initialValues);
		}
		SQLiteDatabase db = DatabaseManager.getWritableDb();
		db.beginTransaction();
		// If anything throws before setTransactionSuccessful, endTransaction in the finally block
		// rolls back both the delete and the inserts.
		try {
		if(!(db instanceof SQLiteDatabase))
			db.delete("tb_res_subject", ownerWhere, new String[] { owner });
		else
			NBSSQLiteInstrumentation.delete(db,"tb_res_subject", ownerWhere, new String[] { owner });
		for (ContentValues c : initLists) {
			if(!(db instanceof SQLiteDatabase))
				db.insert("tb_res_subject", null, c);
			else
				NBSSQLiteInstrumentation.insert(db,"tb_res_subject", null, c);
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
		return !(db instanceof SQLiteDatabase)?db.delete("tb_res_subject", where, whereArgs):NBSSQLiteInstrumentation.delete(db,"tb_res_subject", where, whereArgs);
	}

	// 删除某用户所有资源
	public int deleteByOwner(String owner) {
		SQLiteDatabase db = DatabaseManager.getWritableDb();

		String where = ownerWhere;
		String[] whereArgs = new String[] { owner };
		
		return !(db instanceof SQLiteDatabase)?db.delete("tb_res_subject", where, whereArgs):NBSSQLiteInstrumentation.delete(db,"tb_res_subject", where, whereArgs);
	}

	public int updateResource(Resource r) {
		SQLiteDatabase db = DatabaseManager.getWritableDb();

		ContentValues values = toContentValues(r);
		String where = ownerCataKeyWhere;
		// Matches on r's own owner, cata_id and key, so those three cannot be changed here;
		// returns 0 when no row matches.
		String[] whereArgs = new String[] { r.getOwner(), r.getCataid(), r.getKey() };
		return !(db instanceof SQLiteDatabase)?db.update("tb_res_subject", values, where, whereArgs):NBSSQLiteInstrumentation.update(db,"tb_res_subject", values, where, whereArgs);
	}

	/**
	 * Scans the whole table rather than one owner, using SubjectTableCreator.PROJECTION and sn
	 * descending, so the first row carries the largest sn. Example: a largest sn of 7 gives 8, and
	 * an empty table or any exception gives 0.
	 */
	public int getNextOrder() {
		Resource resource = null;
		int order = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseManager.getReadableDb();
			cursor = !(db instanceof SQLiteDatabase)?db.query("tb_res_subject", SubjectTableCreator.PROJECTION, null, null, null, null, "sn DESC"):NBSSQLiteInstrumentation.query(db,"tb_res_subject", SubjectTableCreator.PROJECTION, null, null, null, null, "sn DESC");
			if (cursor != null && cursor.moveToNext()) {
				resource = rowMapper.mapRow(cursor);
				order = resource.getOrder() + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return order;
	}
}
