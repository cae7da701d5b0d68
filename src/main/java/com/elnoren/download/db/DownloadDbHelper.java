/*
 * Opens the download database through a lazily built SQLiteOpenHelper and creates or extends the
 * downloading table from the column arrays in DownloadDbContract. One instance is built from the
 * application context and opens a writable database in its constructor, so the file and table
 * exist before DownloadDao runs its first query. On create the whole table is built; on a version
 * change in either direction only contract columns missing from the table are added, and no column
 * is dropped.
 */
package com.elnoren.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.download.db.DownloadDbContract.DownloadingTable;
import com.elnoren.download.db.DownloadDbContract.TableContract;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

/**
 * 下载数据库帮助类
 *
 */
@NBSInstrumented
public class DownloadDbHelper {
	
	private static DownloadDbHelper instance;
	
	private DbOpenHelper helper = null;
	private Context context = null;
	
	private DownloadDbHelper(Context context) {
		this.context = context;
		getWritableDatabase();
	}
	
	public static synchronized DownloadDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDbHelper(
					context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 数据库表数据管理
	 */
	public void createTables(SQLiteDatabase db) {
		// For DownloadingTable this builds CREATE TABLE IF NOT EXISTS downloading(id text,url
		// text,existLen integer,totalLen integer); no column is a key, so ids are not forced to be
		// unique.
		StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sb.append(DownloadingTable.TABLE_NAME + "(");
		sb.append(buildColumnDefinitions(new DownloadingTable()));
		sb.append(")");
		if(!(db instanceof SQLiteDatabase)){
			db.execSQL(sb.toString());
		}else{
			NBSSQLiteInstrumentation.execSQL(db, sb.toString());
		}
		
	}
	
	/**
	 * Joins each name with its type, separated by commas; the type array is read by column
	 * position, so it must be at least as long as the names, and empty or null arrays give an
	 * empty string.
	 */
	private String buildColumnDefinitions(TableContract table) {
		StringBuffer sb = new StringBuffer();
		String[] columns = table.getColumns();
		String[] columns_type = table.getColumnTypes();
		if (columns != null && columns_type != null && columns.length > 0 && columns_type.length > 0) {
			sb.append(columns[0]);
			sb.append(columns_type[0]);
			for (int i = 1; i < columns.length; i++) {
				sb.append(",");
				sb.append(columns[i]);
				sb.append(columns_type[i]);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 数据表是否存在
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean result = false;
		String sql = "select name from sqlite_master where type='table' and name = ?";
		String[] selectionArgs = new String[]{tableName};
		Cursor c = null;
		if(!(db instanceof SQLiteDatabase)){
			c = db.rawQuery(sql, selectionArgs);
		}else{
			c = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
		}
		
		if (c != null) {
			if (c.getCount() > 0) {
				result = true;
			}
			c.close();
		}
		return result;
	}

	private boolean addMissingColumns(SQLiteDatabase db, TableContract table, String tableName) {
		boolean result = false;
		if (tableName == null)
			tableName = table.getTableName();
		Cursor ti = null;
		try {
			String sql = "pragma table_info (" + tableName + ")";
			if(!(db instanceof SQLiteDatabase)){
				ti = db.rawQuery(sql, null);
			}else{
				ti = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (ti != null) {
			StringBuffer sb = new StringBuffer(" ADD ");
			String[] existingColumns = new String[ti.getCount()];
			int index = 0;
			result = false;
			while (ti.moveToNext()) {
				String name = ti.getString(ti.getColumnIndex("name"));
				existingColumns[index++] = name;
			}
			ti.close();

			for (int i = 0; i < table.getColumns().length; i++) {
				String column = table.getColumns()[i];
				// Five is the length of the " ADD " prefix, so this drops the previous column from
				// the buffer; a missing totalLen yields ALTER TABLE downloading ADD totalLen
				// integer.
				sb.setLength(5);
				boolean needAdd = true;
				for (String existingColumn : existingColumns) {
					if (existingColumn.equals(column)) {
						needAdd = false;
						break;
					}
				}

				if (needAdd) {
					sb.append(column);
					sb.append(table.getColumnTypes()[i]);
					String sql = "ALTER TABLE " + tableName + sb.toString();
					if(!(db instanceof SQLiteDatabase)){
						db.execSQL(sql);
					}else{
						NBSSQLiteInstrumentation.execSQL(db, sql);
					}
					
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 具体数据库的帮助类
	 */
	private class DbOpenHelper extends SQLiteOpenHelper {
		public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * This two-argument form opens version 1, the same value DATABASE_VERSION holds.
		 */
		public DbOpenHelper(Context context, String name) {
			this(context, name, 1);
		}

		public DbOpenHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (tableExists(db, DownloadingTable.TABLE_NAME)) {
				addMissingColumns(db, new DownloadingTable(), null);
			}
		}

		/**
		 * SQLiteOpenHelper's default onDowngrade throws, so a downgrade is handled like an upgrade
		 * and only adds missing columns.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}
	}

	public SQLiteDatabase requireWritableDatabase() throws SQLException {
		if (helper == null)
			helper = new DbOpenHelper(context, DownloadDbContract.DATABASE_NAME);
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		if (helper == null)
			helper = new DbOpenHelper(context, DownloadDbContract.DATABASE_NAME);
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		if (helper == null)
			helper = new DbOpenHelper(context, DownloadDbContract.DATABASE_NAME);
		return helper.getReadableDatabase();
	}

	public void close() {
	}
	
}
