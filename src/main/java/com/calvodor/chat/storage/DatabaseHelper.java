/*
 * Opens the chat SQLite database at schema version 3, creating its tables on first use and
 * migrating versions 1 and 2 by adding tables and columns. getWritableDatabase is overridden. When
 * the file already exists, it opens the file directly, reads the stored version, calls onCreate or
 * onUpgrade itself and enables write-ahead logging. Only when the file is absent does it defer to
 * SQLiteOpenHelper. The version number 3 appears in the constructor, in onCreate and in
 * getWritableDatabase, so all three must change together.
 */
package com.calvodor.chat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.storage.tables.ExtraTableSql;
import com.calvodor.chat.storage.tables.HttpTableSql;
import com.calvodor.chat.storage.tables.IndexSql;
import com.calvodor.chat.storage.tables.MessageTableSql;
import com.calvodor.chat.storage.tables.ReceiptTableSql;
import com.calvodor.chat.storage.tables.UserTableSql;
import com.calvodor.sdkbase.RKCloudLog;

import java.io.File;

@NBSInstrumented
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "a";

    /**
     * Checked on every getWritableDatabase call to choose between the helper's own open path and
     * opening the file directly.
     */
    private File dbFile;

    /**
     * 当前数据库版本为3
     **/
    public DatabaseHelper(Context context, final String dbName) {
        super(context, dbName, null, 3);

        // 数据库文件
        dbFile = context.getDatabasePath(dbName);
    }

    // 正常情况下，数据库不存在时才会进来
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements run in one transaction. An exception is logged and not rethrown, and
        // because setTransactionSuccessful is then skipped, endTransaction rolls everything back
        // and leaves version 0. A later getWritableDatabase call on the existing file then runs
        // onCreate again.
        db.beginTransaction();

        try {
            NBSSQLiteInstrumentation.execSQL(db, MessageTableSql.b);

            NBSSQLiteInstrumentation.execSQL(db, UserTableSql.b);

            NBSSQLiteInstrumentation.execSQL(db, IndexSql.b);

            NBSSQLiteInstrumentation.execSQL(db, ReceiptTableSql.b);
            
            NBSSQLiteInstrumentation.execSQL(db, HttpTableSql.b);

            NBSSQLiteInstrumentation.execSQL(db, ExtraTableSql.b);

            // The version is set inside the transaction, so it is rolled back together with the
            // tables on failure.
            db.setVersion(3);

            db.setTransactionSuccessful();

            RKCloudLog.i(TAG, "onCreate--create table success.");
        } catch (Exception e) {
            RKCloudLog.w(TAG, "onCreate--create table error, info=" + e.getMessage());
            e.getStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!dbFile.exists()) {
            return super.getWritableDatabase();
        }

        // Each call opens a new connection with NO_LOCALIZED_COLLATORS instead of going through
        // the helper's cached database.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        int oldVersion = database.getVersion();
        int newVersion = 3;

        //如果和当前版本相同，直接返回数据库
        if (oldVersion == newVersion) {
            return database;
        }

        RKCloudLog.i(TAG, String.format("getWritableDatabase() -- oldVersion: %d, newVersion: %d", oldVersion, newVersion));

        try {
            // Version 0 here means the file exists but holds no schema, for example after an
            // earlier onCreate rolled back.
            if (oldVersion == 0) {
                onCreate(database);
            } else if (oldVersion <= newVersion) {
                onUpgrade(database, oldVersion, newVersion);
            }
        } catch (RuntimeException e) {
            database.close();
            throw e;
        }

        // Write-ahead logging is enabled after creation or migration, so schema changes are done
        // before it is switched on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            database.enableWriteAheadLogging();
        }

        return database;
    }

    /**
     * 数据库版本更新
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Marks that the user table also needs new columns; only the version-1 path sets it, so an
        // upgrade from 2 skips those four columns.
        boolean isNeedNUpgrade = false;

        // These statements run in the same transaction as the version update, so a failing ALTER
        // rolls back the whole upgrade and throws out of onUpgrade.
        db.beginTransaction();

        try {
        switch (oldVersion) {
            case 1:
                isNeedNUpgrade = true;

                // 升级表结构
                NBSSQLiteInstrumentation.execSQL(db, HttpTableSql.b);
                NBSSQLiteInstrumentation.execSQL(db, ExtraTableSql.b);

                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_msgs", "custom_receipt"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_msgs", "at_user"));
                // Integer columns default to 0 so existing rows get a value.
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "rkcloud_chat_msgs", "syn_sl"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "rkcloud_chat_msgs", "_delete"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "rkcloud_chat_msgs", "is_history"));
                break;

            case 2:
                isNeedNUpgrade = false;

                // 升级表结构
                NBSSQLiteInstrumentation.execSQL(db, HttpTableSql.b);
                NBSSQLiteInstrumentation.execSQL(db, ExtraTableSql.b);

                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_msgs", "custom_receipt"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_msgs", "at_user"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "rkcloud_chat_msgs", "syn_sl"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "rkcloud_chat_msgs", "_delete"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "rkcloud_chat_msgs", "is_history"));

                break;

            case 3:
                break;

            default:
                break;
        }

            // The user-table columns are added in the same transaction.
            if (isNeedNUpgrade) {
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_users", "user_nickname"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_users", "excol_1"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_users", "excol_2"));
                NBSSQLiteInstrumentation.execSQL(db, String.format("ALTER TABLE %s ADD %s TEXT;", "rkcloud_chat_users", "excol_3"));
            }

            // Written in the same transaction as the changes, so if any statement fails the old
            // version stays for the next open to retry.
            db.setVersion(newVersion);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            RKCloudLog.w(TAG, String.format("onUpgrade--from %d to %d error, info=%s", oldVersion, newVersion, e.getMessage()));
            e.getStackTrace();
            // Rethrown so getWritableDatabase can close its connection and pass the failure to the
            // caller.
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
