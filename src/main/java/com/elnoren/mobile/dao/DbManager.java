/*
 * Wraps a lazily built SQLiteOpenHelper for each manager. init records a file name and an ordered
 * list of table classes and then opens the file; the helper creates, upgrades or downgrades those
 * tables by instantiating each class reflectively. The subclasses reuse all of this through their
 * own singletons, so each file has its own manager and helper, while defaultVersion and
 * currentVersion are static and shared by all managers. On a locked file, the get methods retry
 * every 300 ms off the main thread. getWritableDatabase returns null for any other failure, while
 * getReadableDatabase lets other errors propagate.
 */
package com.elnoren.mobile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.elnoren.core.dao.BaseTable;
import com.elnoren.core.dao.DbTableManager;
import com.elnoren.mobile.group.dao.GroupTopicReplyTable;
import com.elnoren.mobile.group.dao.GroupUnreadMessageTable;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

/**
 * 数据库管理类, 单例模式
 */
@NBSInstrumented
public class DbManager {
    /**
     * Singleton of the base class, used for elnoren.db; each subclass keeps its own private
     * instance, so no two managers share a helper.
     */
    private static DbManager instance;

    /**
     * Built on the first open from context and dbName and then kept; nothing in this class resets
     * it.
     */
    private DbOpenHelper helper = null;

    protected Context context = null;

    protected String dbName;

    protected Class[] tables;

    public static int defaultVersion = 0;

    /**
     * Static and shared by every manager: 0 until a file is opened, -1 after an onCreate,
     * otherwise the oldVersion from whichever file last ran onUpgrade or onDowngrade.
     */
    public static int currentVersion = 0;

    protected DbManager() {
    }

    protected DbManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 初始化
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init(String dbName, Class[] tables) {
        this.dbName = dbName;
        this.tables = tables;
        getWritableDatabase();
    }

    /**
     * 获取上下文对象
     */
    public Context getContext() {
        return this.context;
    }

    public void release() {

    }


    /**
     * Non-static inner class: it reads the enclosing manager's tables field, so each helper builds
     * its own manager's table list.
     */
    class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DbOpenHelper(Context context, String name) {
            this(context, name, DbManager.defaultVersion);
        }

        public DbOpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Set to -1 so that a freshly created file can be told apart from an upgraded one,
            // which stores its old version instead.
            DbManager.currentVersion = -1;
            for (Class t_clazz : tables) {// 初始化建表
                try {
                    // A class that is not a BaseTable throws ClassCastException out of onCreate;
                    // the two caught exceptions only skip that table, and the loop goes on.
                    BaseTable table = (BaseTable) t_clazz.newInstance();
                    DbTableManager.createTable(database, table, table.getTableName());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // For example, a file at version 152 opened with defaultVersion 153 stores 152 here,
            // and every existing table gets upgrade(db, 152, 153).
            DbManager.currentVersion = oldVersion;
            for (Class t_clazz : tables) {
                try {
                    BaseTable table = (BaseTable) t_clazz.newInstance();
                    // A table missing from the file, such as one whose class was newly added to
                    // the list, is created fresh instead of upgraded.
                    if (DbTableManager.tableExists(database, table.getTableName())) {
                        // 表存在,升级表,升级表失败会删除原来的表.
                        if (!table.upgrade(database, oldVersion, newVersion)) {
                            // A dropped table is recreated empty in this pass.
                            DbTableManager.dropTable(database, table, table.getTableName());
                            DbTableManager.createTable(database, table, table.getTableName());
                        }
                    } else {
                        DbTableManager.createTable(database, table, table.getTableName());
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // 删除对应表
            if (DbTableManager.hasTable(database, "groupUnreadMessage")) {
                // These drops run in the upgrade of every file, because all managers share this
                // helper class. Each drop removes every table whose name starts with the given
                // table's name.
                dropTables(database, new GroupUnreadMessageTable());
            }
            //删除这个表
            if(DbTableManager.hasTable(database,"group_topic_reply")) {
                dropTables(database, new GroupTopicReplyTable());
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Routing through onUpgrade with a lower newVersion lets each table handle the
            // downgrade; the default onDowngrade of SQLiteOpenHelper would throw instead.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // Set in onConfigure, before any create or upgrade runs; write-ahead logging lets
            // readers go on while a write is open.
            db.enableWriteAheadLogging();
        }
    }

    private void dropTables(SQLiteDatabase db, BaseTable table) {
        // The name is used as a LIKE prefix, so longer names that begin with it also match; in
        // LIKE, '_' matches any single character and ASCII letters match regardless of case.
        String sql = "select name from sqlite_master where type='table' and name like '" + table.getTableName()
                + "%';";
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        }
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                // Each matching name is double-quoted so that it is read as an identifier even if
                // it holds characters that would break the statement.
                DbTableManager.dropTable(db, table, String.format("\"%s\"", tableName));
            }
            cursor.close();
        }
    }

    /**
     * 获取数据库对象, 可读写
     *
     * @throws SQLException
     */
    public SQLiteDatabase requireWritableDatabase() throws SQLException {
        // The helper is built once, under this manager's lock, so concurrent first callers share
        // it; the open itself runs outside the lock.
        synchronized (this) {
            if (this.helper == null) {
                this.helper = new DbOpenHelper(this.context, this.dbName);
            }
        }

        // Nothing is caught here, so open, create and upgrade errors reach the caller instead of
        // becoming null.
        return this.helper.getWritableDatabase();
    }

    /**
     * This method and the next three are aliases for getWritableDatabase or getReadableDatabase,
     * with the same null and retry behaviour.
     */
    public SQLiteDatabase getWriteDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadDatabase() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            if (this.helper == null) {
                this.helper = new DbOpenHelper(this.context, this.dbName);
            }
        }
        SQLiteDatabase db = null;
        try {
            // Errors from onCreate or onUpgrade surface here too, because SQLiteOpenHelper runs
            // them inside this open.
            db = this.helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            // On the main thread, or for any error other than a locked database, a failed open
            // returns null at once. Elsewhere it retries every 300 ms until it succeeds, or
            // returns null if the sleep is interrupted.
            if (Looper.myLooper() == Looper.getMainLooper()
                    || !(e instanceof SQLiteDatabaseLockedException)) {
                return db;
            } else {
                try {
                    Thread.sleep(300);
                    return getWritableDatabase();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached on success, or after an interrupted retry sleep, in which case db is still null.
        return db;
    }

    /**
     * 获取数据库对象, 可读
     */
    public SQLiteDatabase getReadableDatabase() {
        synchronized (this) {
            if (this.helper == null) {
                this.helper = new DbOpenHelper(this.context, this.dbName);
            }
        }
        SQLiteDatabase db = null;
        try {
            // Only a locked database is caught here; any other open error propagates to the
            // caller.
            db = this.helper.getReadableDatabase();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            // On the main thread a locked file returns null at once; elsewhere it sleeps 300 ms
            // and recurses until the open succeeds or the sleep is interrupted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return db;
            } else {
                try {
                    Thread.sleep(300);
                    return getReadableDatabase();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return db;
    }
}
