/*
 * Opens the upload cache database through one lazily created SQLiteOpenHelper, and getInstance
 * keeps one DatabaseHelper per process, built on the application context. When the database file
 * is new, onCreate runs createTable, which builds CREATE TABLE IF NOT EXISTS from the UploadTable
 * column arrays. On a version change in either direction, onUpgrade adds each UploadTable column
 * that the existing table lacks. Statements and queries go through an instrumentation wrapper
 * rather than straight to SQLiteDatabase.
 */
package com.elnoren.upload.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

/**
 * 上传缓存数据库
 */
public class DatabaseHelper {

    private OpenHelper openHelper = null;
    private Context context = null;
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        this.context = context;
        // Opens the database at construction, so creation or upgrade happens on the first
        // getInstance call rather than on the first query.
        getWritableDatabase();
    }

    /**
     * 单例模式
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so a passed Activity is not held by the singleton.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * 创建数据库表
     */
    public void createTable(SQLiteDatabase db, String tableName) {
        if (tableName == null)
            return;

        // The table name and columns always come from UploadTable; the tableName argument only
        // stops the call when it is null.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + DatabaseContract.UploadTable.TABLE_NAME + "\"" + "(" + buildColumnsDefinition(new DatabaseContract.UploadTable()) + ")";
        // db is declared as SQLiteDatabase, so a non-null db always takes the wrapped branch.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }


    private String buildColumnsDefinition(DatabaseContract.TableSchema schema) {
        StringBuffer columns = new StringBuffer();
        String[] columnNames = schema.getColumns();
        String[] columnTypes = schema.getColumnTypes();

        if (columnNames == null || columnTypes == null) {
            return columns.toString();
        }
        if (columnNames.length <= 0 || columnTypes.length <= 0) {
            return columns.toString();
        }

        // Each type already begins with a space, so name and type are joined directly; the first
        // two columns give "uid text,title text". The loop reads columnTypes at each name index,
        // so the type array must be at least as long as the name array.
        columns.append(columnNames[0]).append(columnTypes[0]);
        for (int i = 1; i < columnNames.length; i++) {
            columns.append("," + columnNames[i]).append(columnTypes[i]);
        }

        return columns.toString();
    }


    /**
     * 判断表是否存在
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // The name is bound as a parameter, and any returned row means the table exists.
        String sql = "select name from sqlite_master where type='table' and name = ?";
        String[] args = {tableName};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, args);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        }
        boolean tableExists = false;
        if (cursor != null) {
            int count = cursor.getCount();
            tableExists = count > 0 ? true : false;
            cursor.close();
        }
        return tableExists;
    }

    /**
     * 查看前后数据表的字段是否一致，如果不一致，则增加缺少的字段
     */
    private boolean addMissingColumns(SQLiteDatabase db, DatabaseContract.TableSchema schema, String tableName) {
        if (tableName == null) {
            // A null name falls back to the schema's own table name, which is how onUpgrade calls
            // this.
            tableName = schema.getTableName();
        }
        Cursor cursor = null;
        try {
            String sql = "pragma table_info (" + tableName + ")";
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, null);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        boolean changed = false;
        if (cursor != null) {
            StringBuffer sql = new StringBuffer(" ADD ");
            // Sized from the row count of table_info, which returns one row per existing column.
            String[] columnNames = new String[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                columnNames[index++] = name;
            }
            cursor.close();

            String[] allColumnNames = schema.getColumns();
            String[] allColumnTypes = schema.getColumnTypes();
            changed = false;
            for (int index2 = 0; index2 < allColumnNames.length; index2++) {
                String name2 = allColumnNames[index2];
                // Trims the buffer back to its five characters " ADD " before each schema column
                // is checked.
                sql.setLength(5);
                boolean found = false;
                for (int j = 0; j < columnNames.length; j++) {
                    if (columnNames[j].equals(name2)) {
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    // For example, a table without the type column gets "ALTER TABLE upload ADD
                    // type integer default 1 "; one ALTER runs for each missing column.
                    sql.append(name2).append(allColumnTypes[index2]);
                    String alterSql = "ALTER TABLE " + tableName + sql.toString();
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterSql); // 修改数据表结构，增加字段
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, alterSql);
                    }

                    changed = true;
                }
            }
        }
        return changed;
    }


    /**
     * 开启可写的数据库
     *
     * @return db
     * @throws SQLException
     */
    public SQLiteDatabase getWritableDatabaseOrThrow() throws SQLException {
        if (openHelper == null) {
            openHelper = new OpenHelper(context, DatabaseContract.DATABASE_NAME);
        }
        // The helper is created on first use by any of the three getters, and later calls reuse
        // it.
        return openHelper.getWritableDatabase();
    }

    /**
     * 开启可写的数据库
     *
     * @return db
     */
    public SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new OpenHelper(context, DatabaseContract.DATABASE_NAME);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * 开启只读的数据库
     *
     * @return db
     */
    public SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new OpenHelper(context, DatabaseContract.DATABASE_NAME);
        }
        return openHelper.getReadableDatabase();
    }


    public void close() {

    }


    /**
     * 负责创建和升级上传缓存数据库
     */
    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }


        public OpenHelper(Context context, String name) {
            this(context, name, DatabaseContract.DATABASE_VERSION);
        }

        public OpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database file is new.
            createTable(db, DatabaseContract.UploadTable.TABLE_NAME);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only adds columns to a table that already exists; a missing table is not created
            // here.
            if (tableExists(db, DatabaseContract.UploadTable.TABLE_NAME)) {
                addMissingColumns(db, new DatabaseContract.UploadTable(), null);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Reuses the column check so that opening with a lower version than the stored one
            // does not fail with SQLiteOpenHelper's default downgrade error.
            onUpgrade(db, oldVersion, newVersion);
        }

    }
}
