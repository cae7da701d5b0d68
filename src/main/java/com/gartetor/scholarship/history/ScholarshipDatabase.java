/*
 * Keeps one process-wide handle to the SQLite database and builds or extends the search history
 * table from the arrays in ScholarshipContract. The constructor opens the database at once. A new
 * file therefore gets its table through OpenHelper.onCreate, and a version change runs onUpgrade,
 * which only adds the columns the table lacks. All three getters share one lazily created
 * OpenHelper. A non-null SQLiteDatabase always passes the instanceof check, so statements go
 * through NBSSQLiteInstrumentation.
 */
package com.gartetor.scholarship.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

@NBSInstrumented
public class ScholarshipDatabase {
	private static ScholarshipDatabase instance;
	private OpenHelper helper = null;
	private Context context = null;
	
	/**
	 * Opening here makes SQLiteOpenHelper create or upgrade the schema before the singleton is
	 * handed out.
	 */
	private ScholarshipDatabase(Context context) {
		this.context = context;
		getWritableDatabase();
	}
	
	/**
	 * Stores the application context instead of the caller's, so the singleton holds no Activity.
	 * Later calls ignore their argument.
	 */
	public static synchronized ScholarshipDatabase getInstance(Context context) {
	    if (instance == null) {
	    	instance = new ScholarshipDatabase(context.getApplicationContext());
	    }
		return instance;
	}
	
	public void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run on an existing table without error, which SearchHistoryDao
		// relies on.
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(ScholarshipContract.SearchHistoryTable.TABLE_NAME);
		sql.append("(");
		sql.append(buildColumnDefinitions(new ScholarshipContract.SearchHistoryTable()));
		sql.append(")");
		
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql.toString());
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql.toString());
		}
	}
	
	/**
	 * Joins name and type pairs with commas, giving "keyword text,channel integer,count
	 * integer,searchTime integer". colTypes must be at least as long as cols. A null or empty
	 * array yields an empty string.
	 */
	private String buildColumnDefinitions(ScholarshipContract.TableSchema table) {
		StringBuffer sql = new StringBuffer(); 
		String[] cols = table.getColumns();
		String[] colTypes = table.getColumnTypes();
		
		if (cols != null && colTypes != null && cols.length > 0 && colTypes.length > 0) {
			sql.append(cols[0]);
			sql.append(colTypes[0]);
			for (int i = 1; i < cols.length; ++i) {
				sql.append(",");
				sql.append(cols[i]);
				sql.append(colTypes[i]);
			}
		}
		return sql.toString();
	}
	
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		String sql = "select name from sqlite_master where type='table' and name = '" + tableName + "'";
		Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.rawQuery(sql, null);
		} else {
			c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
		}
		boolean exists = false;
		if (c != null) {
			exists = (c.getCount() > 0);
			c.close();
		}
		return exists;
	}

	private void addMissingColumns(SQLiteDatabase db, ScholarshipContract.TableSchema table, String tableName) {
		if (tableName == null) {
			tableName = table.getTableName();
		}

		Cursor c = null;
		try {
			String sql = "pragma table_info (" + tableName + ")";
			if (!(db instanceof SQLiteDatabase)) {
				c = db.rawQuery(sql, null);
			} else {
				c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
			}
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		if (c != null) {
			StringBuffer sb = new StringBuffer(" ADD ");
			String[] exColumn = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				exColumn[i] = c.getString(c.getColumnIndex("name"));
			}
			c.close();

			String[] cols = table.getColumns();
			String[] colTypes = table.getColumnTypes();
			for (int i = 0; i < cols.length; i++) {
				String col = cols[i];
				
				// keep only the " ADD " prefix
				sb.setLength(5);
				boolean equal = false;
				for (int j = 0; j < exColumn.length; j++) {
					if (exColumn[j].equals(col)) {
						equal = true;
						break;
					}
				}
				if (equal) {
					continue;
				}
				
				// For a table holding only keyword and channel, this yields "ALTER TABLE
				// search_history ADD count integer", and then the same for searchTime.
				sb.append(col);
				sb.append(colTypes[i]);
				String sql = "ALTER TABLE " + tableName + sb.toString();
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(sql);
				} else {
					NBSSQLiteInstrumentation.execSQL(db, sql);
				}
			}
		}
	}
	
	public SQLiteDatabase getDatabase() throws SQLException {
		if (helper == null) {
			helper = new OpenHelper(context, ScholarshipContract.DATABASE_NAME);
		}
		
		return helper.getWritableDatabase();
	}
	
	public SQLiteDatabase getWritableDatabase() {
		if (helper == null) {
			helper = new OpenHelper(context, ScholarshipContract.DATABASE_NAME);
		}
		
		return helper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase() {
		if (helper == null) {
			helper = new OpenHelper(context, ScholarshipContract.DATABASE_NAME);
		}
		
		return helper.getReadableDatabase();
	}

	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		public OpenHelper(Context context, String name) {
			this(context, name, ScholarshipContract.DATABASE_VERSION);
		}
		
		public OpenHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        if (tableExists(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME)) {
	        	addMissingColumns(db, new ScholarshipContract.SearchHistoryTable(), null);
	        }
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A downgrade is handled like an upgrade, so a newer file keeps its extra columns and
			// only missing ones are added.
			onUpgrade(db, oldVersion, newVersion);
		}
	}

	public void close() {
	}
}
