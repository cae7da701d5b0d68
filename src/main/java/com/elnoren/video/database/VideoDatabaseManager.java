package com.elnoren.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

/**
 * 数据库的初始化管理类
 */
@NBSInstrumented
    public class VideoDatabaseManager {

    private static final String TAG = "System.out";

    /**
     * Created on the first getDatabase call and reused after that. It is volatile so that the
     * double-checked locking there hands other threads a fully built helper.
     */
    private volatile VideoOpenHelper helper = null;

    /**
     * Passed to the helper when it is created; VideoCategoryDao supplies the application context.
     */
    private Context context = null;

    public VideoDatabaseManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * 创建视频数据表[系列视频表]
     */
    public void createVideoSeriesTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS makes the statement a no-op for a table that already exists, which lets
        // onUpgrade call onCreate again without error. The table name is double-quoted, and the
        // column list comes from buildColumns.
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("\"");
        sql.append(VideoDbContract.VideoSeriesTable.tableName);
        sql.append("\"");
        sql.append("(");
        sql.append(buildColumns(new VideoDbContract.VideoSeriesTable()));
        sql.append(")");

        // For a non-null db the instanceof test is true, so the statement runs through
        // NBSSQLiteInstrumentation.execSQL; the other create methods work the same way.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql.toString());
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql.toString());
        }

        sql.setLength(0);
        sql = null;
    }

    /**
     * 创建本地视频数据表
     */
    public void createLocalVideoTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("\"");
        sql.append(VideoDbContract.LocalVideoTable.tableName);
        sql.append("\"");
        sql.append("(");
        sql.append(buildColumns(new VideoDbContract.LocalVideoTable()));
        sql.append(")");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql.toString());
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql.toString());
        }

        sql.setLength(0);
        sql = null;
    }

    /**
     * 创建播放列表数据表
     */
    public void createPlayListTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("\"");
        sql.append(VideoDbContract.PlayListTable.tableName);
        sql.append("\"");
        sql.append("(");
        sql.append(buildColumns(new VideoDbContract.PlayListTable()));
        sql.append(")");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql.toString());
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql.toString());
        }

        sql.setLength(0);
        sql = null;
    }

    /**
     * 创建视频分类数据表
     */
    public void createVideoCategoryTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // For the category definition this builds: CREATE TABLE IF NOT EXISTS
        // "video_category"(category_id VARCHAR PRIMARY KEY,category_name VARCHAR).
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("\"");
        sql.append(VideoDbContract.VideoCategoryTable.tableName);
        sql.append("\"");
        sql.append("(");
        sql.append(buildColumns(new VideoDbContract.VideoCategoryTable()));
        sql.append(")");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql.toString());
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql.toString());
        }

        sql.setLength(0);
        sql = null;
    }

    /**
     * 创建播放进度表
     */
    public void createPlayRecordTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("\"");
        sql.append(VideoDbContract.PlayRecordTable.tableName);
        sql.append("\"");
        sql.append("(");
        sql.append(buildColumns(new VideoDbContract.PlayRecordTable()));
        sql.append(")");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql.toString());
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql.toString());
        }

        sql.setLength(0);
        sql = null;
    }

    /**
     * 创建下载视频数据表
     */
    public void createDownloadDataTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("\"");
        sql.append(VideoDbContract.DownloadDataTable.tableName);
        sql.append("\"");
        sql.append("(");
        sql.append(buildColumns(new VideoDbContract.DownloadDataTable()));
        sql.append(")");


        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql.toString());
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql.toString());
        }

        sql.setLength(0);
        sql = null;
    }

    /**
     * 构建字段
     */
    private String buildColumns(VideoDbContract.TableDefinition tableDefinition) {
        String columnName = null;
        String columnType = null;
        StringBuffer columns = new StringBuffer();
        String[] columnNames = tableDefinition.getColumnNames();
        String[] columnTypes = tableDefinition.getColumnTypes();

        // Names and types are paired by index and joined with commas, and each type carries its
        // own leading space: names a and b with types " X" and " Y" give "a X,b Y". If either
        // array is null or empty, the result is an empty string. The loop is bounded by the names
        // array, so a types array shorter than the names throws ArrayIndexOutOfBoundsException,
        // and any extra types are ignored.
        if (columnNames != null && columnTypes != null
                && columnNames.length > 0 && columnTypes.length > 0) {

            columnName = columnNames[0];
            columnType = columnTypes[0];

            columns.append(columnName);
            columns.append(columnType);

            for (int i = 1; i < columnNames.length; i++) {
                columns.append(",");
                columnName = columnNames[i];
                columnType = columnTypes[i];

                columns.append(columnName);
                columns.append(columnType);
            }
        }

        return columns.toString();
    }


    /**
     * 检测数据表是否存在
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        // sqlite_master holds one row per schema object, so filtering on type 'table' and the
        // exact name gives one row when the table exists and none when it does not. The name is
        // placed inside single quotes in the SQL text, so it must not itself contain a quote.
        String sql = "select name from sqlite_master where type='table' and name = '" + tableName + "'";

        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        }

        // A null cursor counts as the table not existing.
        if (cursor != null) {
            boolean isExists = cursor.getCount() > 0;

            cursor.close();

            return isExists;
        }
        return false;
    }

    /**
     * 对数据表添加缺失的字段
     */
    private void addMissingColumns(SQLiteDatabase db, VideoDbContract.TableDefinition tableDefinition, String checkTableName) {
        final String TABLE_INFO = "pragma table_info (";

        String tableName = null;
        String columnName = null;

        String[] columnNames = null;
        String[] columnTypes = null;


        String[] dbColumnNames = null;
        Cursor cursor = null;


        // A null checkTableName means the definition's own table is checked; every call here
        // passes null.
        if (checkTableName == null) {
            tableName = tableDefinition.getTableName();
        } else {
            tableName = checkTableName;
        }

        try {
            String sql = TABLE_INFO + tableName + ")";

            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, null);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        if (cursor != null) {
            StringBuffer columns = new StringBuffer(" ADD ");
            String columnType = null;

            dbColumnNames = new String[cursor.getCount()];

            int i = 0;
            while (cursor.moveToNext()) {
                dbColumnNames[i] = cursor.getString(cursor.getColumnIndex("name"));
                i++;
            }

            cursor.close();

            columnNames = tableDefinition.getColumnNames();
            columnTypes = tableDefinition.getColumnTypes();


            // Each defined column that is not among the existing names is added with its own ALTER
            // TABLE. Existing columns are never changed or dropped, and columns found only in the
            // database stay. Example: if local_video lacks module_id, the statement is ALTER TABLE
            // local_video ADD module_id INTEGER.
            for (i = 0; i < columnNames.length; i++) {
                boolean isColumnExists = false;

                columnName = columnNames[i];

                // 保留开头的 " ADD "
                columns.setLength(5);

                for (int j = 0; j < dbColumnNames.length; j++) {
                    if (dbColumnNames[j].equals(columnName)) {
                        isColumnExists = true;
                        break;
                    }
                }

                if (!isColumnExists) {
                    // SQLite's ADD COLUMN accepts NOT NULL only together with a non-null default,
                    // and it cannot add a PRIMARY KEY column, so a type added to a definition
                    // later must fit those limits.
                    columnType = columnTypes[i];

                    columns.append(columnName);
                    columns.append(columnType);

                    String sql = "ALTER TABLE " + tableName + columns.toString();

                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, sql);
                    }
                }

            }

        }

        columnNames = null;

        columnTypes = null;
    }

    /**
     * 获取数据库
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDatabase() throws SQLException {
        // The unsynchronized test skips the lock once the helper exists. The second test inside
        // the lock stops two threads from each creating a helper.
        if (helper == null) {
            synchronized (VideoOpenHelper.class) {
                if (helper == null) {
                    helper = new VideoOpenHelper(context, VideoDbContract.DATABASE_NAME);
                }
            }
        }
        // getWritableDatabase opens or creates the file, and on the first open it runs onCreate,
        // onUpgrade or onDowngrade as the stored version requires. Later calls return the same
        // open connection.
        return helper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // helper exists only after getDatabase has run at least once, so call that first.
        helper.close();
    }

    /**
     * 数据库初始化帮助类
     */
    private class VideoOpenHelper extends SQLiteOpenHelper {

        /**
         * Uses DATABASE_VERSION and the default cursor factory. The class is a non-static inner
         * class so that its callbacks can call the enclosing manager's create and column methods.
         */
        public VideoOpenHelper(Context context, String name) {
            this(context, name, VideoDbContract.DATABASE_VERSION);
        }

        public VideoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public VideoOpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        /**
         * Runs only when the database file is first created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createLocalVideoTable(db);
            createPlayListTable(db);
            createVideoCategoryTable(db);
            createPlayRecordTable(db);
            createDownloadDataTable(db);
            createVideoSeriesTable(db);
        }

        /**
         * Both version numbers are ignored, so every version change does the same sync. Columns
         * are added first to tables that already exist, and then onCreate creates any missing
         * table, which comes out with every defined column.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            if (tableExists(db, VideoDbContract.LocalVideoTable.tableName)) {
                addMissingColumns(db, new VideoDbContract.LocalVideoTable(), null);
            }


            if (tableExists(db, VideoDbContract.PlayListTable.tableName)) {
                addMissingColumns(db, new VideoDbContract.PlayListTable(), null);
            }

            if (tableExists(db, VideoDbContract.VideoCategoryTable.tableName)) {
                addMissingColumns(db, new VideoDbContract.VideoCategoryTable(), null);
            }

            if (tableExists(db, VideoDbContract.PlayRecordTable.tableName)) {
                addMissingColumns(db, new VideoDbContract.PlayRecordTable(), null);
            }

            if (tableExists(db, VideoDbContract.VideoSeriesTable.tableName)) {
                addMissingColumns(db, new VideoDbContract.VideoSeriesTable(), null);
            }

            if (tableExists(db, VideoDbContract.DownloadDataTable.tableName)) {
                addMissingColumns(db, new VideoDbContract.DownloadDataTable(), null);
            }

            onCreate(db);

        }

        /**
         * Applies the same column sync when the version goes down. Without this override,
         * SQLiteOpenHelper throws when the stored version is higher than DATABASE_VERSION.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //降级
            onUpgrade(db, oldVersion, newVersion);
        }

    }
}
