/*
 * Stores and reads video category rows, each an id and a name, in the video_category table through
 * one shared instance. getInstance builds it once, opening the writable database through
 * VideoDatabaseManager, and every method then reuses that one SQLiteDatabase. Writes turn a bean
 * into values with toContentValues, and reads map each cursor row back with fromCursor. The write
 * methods are synchronized on the instance; the query methods are not. Because the instanceof test
 * is true for any non-null database, every call goes through the NBSSQLiteInstrumentation
 * wrappers.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.VideoDbContract.VideoCategoryTable;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.LinkedList;

@NBSInstrumented
    public class VideoCategoryDao {

	/**
	 * Used only by the constructor to open the database.
	 */
	private VideoDatabaseManager dbHelper;
	/**
	 * Opened once in the constructor and shared by every method for the life of the singleton; it
	 * is never reassigned.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Stays null until the first successful construction in getInstance.
	 */
	private static VideoCategoryDao instance;
	
	/**
	 * Constructor
	 */
	private VideoCategoryDao(Context context) {
		// If opening fails, the failure is passed to the caller as an unchecked exception and no
		// instance is kept.
		dbHelper = new VideoDatabaseManager(context);
		try {
			database = dbHelper.getDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * @return VideoCategoryDao
	 */
	public static synchronized VideoCategoryDao getInstance(Context context) {
		// Lazy singleton guarded by the class lock. Keeping the application context avoids holding
		// on to an Activity.
		if (instance == null) {
			instance = new VideoCategoryDao(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 保存一条视频分类记录
	 * @return 添加数据后返回的主键
	 */
	public synchronized long insert(SSVideoCategoryBean data) {
		SQLiteDatabase tdb = database;
		ContentValues tvalues = toContentValues(data);
		
		// category_id is passed as the null-column hack, so an empty ContentValues, with both bean
		// fields null, still forms a valid INSERT. category_id is the table's primary key, so
		// inserting an id that already exists is rejected by SQLite instead of replacing the row.
		return (!(tdb instanceof SQLiteDatabase)) ? tdb.insert(VideoCategoryTable.tableName,
				VideoCategoryTable.categoryIdColumn,
				tvalues)
				: NBSSQLiteInstrumentation.insert(tdb,
				VideoCategoryTable.tableName,
				VideoCategoryTable.categoryIdColumn,
				tvalues);
	}
	
	/**
	 * 获取插入信息
	 * @param data SSVideoCategoryBean对象
	 * @return ContentValues
	 */
	public ContentValues toContentValues(SSVideoCategoryBean data) {
		ContentValues values = new ContentValues();
		
		// Null fields are left out instead of being put as null, so on insert those columns take
		// their default, which is NULL for both columns here. The method touches no shared state.
		if (data.getStrCateId() != null) {
			values.put(VideoCategoryTable.categoryIdColumn
					, data.getStrCateId());
		}
		
		if (data.getStrCateName() != null) {
			values.put(VideoCategoryTable.categoryNameColumn
					, data.getStrCateName());
		}
		
		return values;
	}
	
	/**
	 * 删除所有记录
	 * @return boolean
	 */
	public synchronized boolean deleteAll() {
		boolean state = false;
		
		SQLiteDatabase tdb = database;
		// A null where-clause and null arguments delete every row in the table.
		int rownum = (!(tdb instanceof SQLiteDatabase)) ? tdb.delete(VideoCategoryTable.tableName,
				null, null)
				: NBSSQLiteInstrumentation.delete(tdb,
				VideoCategoryTable.tableName,
				null, null);
		
		// Returns false when nothing was deleted, including when the table was already empty.
		if (rownum > 0) {
			state = true;
		}
		
		return state;
	}
	
	/**
	 * 根据指定分类id删除记录
	 * @param strCategoryId String
	 * @return boolean
	 */
	public synchronized boolean deleteByCategoryId(String strCategoryId) {
		boolean state = false;
		
		SQLiteDatabase tdb = database;
		// The id is bound as a ? argument, not concatenated into the clause.
		int rownum = (!(tdb instanceof SQLiteDatabase)) ? tdb.delete(VideoCategoryTable.tableName,
				VideoCategoryTable.categoryIdColumn + " = ?",
				new String[]{strCategoryId})
				: NBSSQLiteInstrumentation.delete(tdb,
				VideoCategoryTable.tableName,
				VideoCategoryTable.categoryIdColumn + " = ?",
				new String[]{strCategoryId});
		
		// True only if a row with that id existed; category_id is the primary key, so at most one
		// row can match.
		if (rownum > 0) {
			state = true;
		}
		
		return state;
	}
	
	
	/**
	 * 获取所有分类
	 * @return LinkedList -- SSVideoCategoryBean对象
	 */
	public LinkedList<SSVideoCategoryBean> queryAll() {
		LinkedList<SSVideoCategoryBean> videoCategories = null;
		
		SQLiteDatabase tdb = database;
		// A null projection and no selection fetch every column of every row. With no ORDER BY,
		// the row order is whatever SQLite returns.
		Cursor cursor = (!(tdb instanceof SQLiteDatabase)) ? tdb.query(VideoCategoryTable.tableName,
				null, null, null, null, null, null)
				: NBSSQLiteInstrumentation.query(tdb,
				VideoCategoryTable.tableName,
				null, null, null, null, null, null);
		
		if (cursor != null) {
			videoCategories = new LinkedList<SSVideoCategoryBean>();
			while (cursor.moveToNext()) {
				// addFirst prepends each row, so the list is the reverse of the cursor order: rows
				// A, B, C come back as C, B, A. An empty table gives an empty list, and null is
				// returned only when no cursor was obtained.
				videoCategories.addFirst(fromCursor(cursor));
			}
			cursor.close();
		}
		
		return videoCategories;
	}
	
	
	/**
	 * 将查询结果信息添入到SSVideoCategoryBean对象中返回
	 * @return SSVideoCategoryBean
	 */
	public SSVideoCategoryBean fromCursor(Cursor cursor) {
		SSVideoCategoryBean data = new SSVideoCategoryBean();
		
		// Columns are read by name, so the cursor must include both of them; every query here
		// passes a null projection, which selects both.
		data.setStrCateId(cursor.getString(cursor.getColumnIndex(VideoCategoryTable.categoryIdColumn)));
		
		data.setStrCateName(cursor.getString(cursor.getColumnIndex(VideoCategoryTable.categoryNameColumn)));
		
		return data;
	}
	
	/**
	 * 根据视频分类id查询并返回SSVideoCategoryBean对象
	 * @return SSVideoCategoryBean
	 */
	public SSVideoCategoryBean findByCategoryId(String strCategoryId) throws SQLException {
		SSVideoCategoryBean data = null;
		
		SQLiteDatabase tdb = database;
		Cursor cursor = (!(tdb instanceof SQLiteDatabase)) ? tdb.query(VideoCategoryTable.tableName,
				null, VideoCategoryTable.categoryIdColumn + " = ?", new String[]{strCategoryId}, null, null, null)
				: NBSSQLiteInstrumentation.query(tdb,
				VideoCategoryTable.tableName,
				null, VideoCategoryTable.categoryIdColumn + " = ?", new String[]{strCategoryId}, null, null, null);
		
		if (cursor != null) {
			// Only the first row is read, since the primary key allows no second match. Returns
			// null when no row matches.
			if (cursor.moveToFirst()) {
				data = fromCursor(cursor);
			}
			
			cursor.close();
		}
		
		return data;
	}
	
	/**
	 * 根据分类名称查询返回分类信息
	 * @return LinkedList -- SSVideoCategoryBean对象
	 * @throws SQLException 
	 */
	public LinkedList<SSVideoCategoryBean> findByCategoryName(String strCategoryName) throws SQLException {
		SSVideoCategoryBean data = null;
		LinkedList<SSVideoCategoryBean> videoCategories = null;
		
		SQLiteDatabase tdb = database;
		Cursor cursor = (!(tdb instanceof SQLiteDatabase)) ? tdb.query(VideoCategoryTable.tableName,
				null, VideoCategoryTable.categoryNameColumn + " = ?", new String[]{strCategoryName}, null, null, null)
				: NBSSQLiteInstrumentation.query(tdb,
				VideoCategoryTable.tableName,
				null, VideoCategoryTable.categoryNameColumn + " = ?", new String[]{strCategoryName}, null, null, null);
				
		videoCategories = new LinkedList<SSVideoCategoryBean>();
		// Category names are not unique, so several rows can match. As in queryAll, addFirst
		// reverses their order, and no match gives an empty list.
		while (cursor.moveToNext()) {
			data = fromCursor(cursor);
			videoCategories.addFirst(data);
		}
		
		cursor.close();
		
		return videoCategories;
	}
    
}
