/*
 * Concrete Room database for WiFiDataBase: it defines the SQL for the punch_remind and
 * punch_remind_config tables, checks an existing file against that layout, and creates the DAO
 * objects. Room calls createOpenHelper while the database is being built; the RoomOpenHelper
 * delegate it wires creates, drops, opens and validates the tables. Each schema statement goes
 * through the instrumentation execSQL when the handle is a platform SQLiteDatabase and through the
 * handle's own execSQL otherwise, with identical SQL either way. Both DAOs are created lazily and
 * share this database.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.wifi.dao.RemindConfigDao;
import com.elnoren.mobile.wifi.dao.RemindConfigDaoImpl;
import com.elnoren.mobile.wifi.dao.RemindDaoImpl;
import com.elnoren.mobile.wifi.dao.RemindInfoDao;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class WiFiDataBase_Impl extends WiFiDataBase {
    /**
     * Created on first use by remindDao; volatile so the unlocked first read in the getter sees a
     * fully set reference.
     */
    private volatile RemindInfoDao _remindInfoDao;

    private volatile RemindConfigDao _remindConfigDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate version, 1, has to match the @Database version; the identity string passed
        // as the last argument is the same one written into room_master_table, so Room can tell
        // whether an existing file matches this schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // punch_remind: remindId is an auto-incremented primary key; puid, title, content
                // and repeat are nullable text and every other column is a non-null integer.
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `punch_remind` (`remindId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `puid` TEXT, `looperType` INTEGER NOT NULL, `remindTime` INTEGER NOT NULL, `happenTime` INTEGER NOT NULL, `operation` INTEGER NOT NULL, `remindType` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `read` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `repeat` TEXT, `open` INTEGER NOT NULL)"); } else { _db.execSQL("CREATE TABLE IF NOT EXISTS `punch_remind` (`remindId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `puid` TEXT, `looperType` INTEGER NOT NULL, `remindTime` INTEGER NOT NULL, `happenTime` INTEGER NOT NULL, `operation` INTEGER NOT NULL, `remindType` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `read` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `repeat` TEXT, `open` INTEGER NOT NULL)"); }
                // Each config row points at one reminder through bindRemindId; ON DELETE CASCADE
                // removes the config row when its reminder row is deleted, provided foreign keys
                // are enabled as onOpen does.
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `punch_remind_config` (`id` INTEGER NOT NULL, `bindRemindId` INTEGER NOT NULL, `clockId1` INTEGER NOT NULL, `clockId2` INTEGER NOT NULL, `clockId3` INTEGER NOT NULL, `clockId4` INTEGER NOT NULL, `clockId5` INTEGER NOT NULL, `clockId6` INTEGER NOT NULL, `clockId7` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`bindRemindId`) REFERENCES `punch_remind`(`remindId`) ON UPDATE NO ACTION ON DELETE CASCADE )"); } else { _db.execSQL("CREATE TABLE IF NOT EXISTS `punch_remind_config` (`id` INTEGER NOT NULL, `bindRemindId` INTEGER NOT NULL, `clockId1` INTEGER NOT NULL, `clockId2` INTEGER NOT NULL, `clockId3` INTEGER NOT NULL, `clockId4` INTEGER NOT NULL, `clockId5` INTEGER NOT NULL, `clockId6` INTEGER NOT NULL, `clockId7` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`bindRemindId`) REFERENCES `punch_remind`(`remindId`) ON UPDATE NO ACTION ON DELETE CASCADE )"); }
                // The unique index allows at most one config row per reminder: inserting a second
                // row with the same bindRemindId fails.
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE UNIQUE INDEX `index_punch_remind_config_bindRemindId` ON `punch_remind_config` (`bindRemindId`)"); } else { _db.execSQL("CREATE UNIQUE INDEX `index_punch_remind_config_bindRemindId` ON `punch_remind_config` (`bindRemindId`)"); }
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"); } else { _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"); }
                // Stores the schema identity that RoomOpenHelper reads back on later opens to
                // decide whether the file matches.
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e4bec7359dfcdd519880027143689901\")"); } else { _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e4bec7359dfcdd519880027143689901\")"); }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the two entity tables, leaving room_master_table in place.
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `punch_remind`"); } else { _db.execSQL("DROP TABLE IF EXISTS `punch_remind`"); }
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `punch_remind_config`"); } else { _db.execSQL("DROP TABLE IF EXISTS `punch_remind_config`"); }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Forwards creation of a new database file to each callback registered on the
                // builder, in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open handle first so the base class can use it in the following steps.
                mDatabase = _db;
                // SQLite keeps foreign keys off by default for each connection, so this must run
                // on every open for the cascade and reference checks to apply.
                if (((Object) _db instanceof SQLiteDatabase)) { NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"PRAGMA foreign_keys = ON"); } else { _db.execSQL("PRAGMA foreign_keys = ON"); }
                // Prepares change tracking for the two tables named in createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected layout of punch_remind; each Column gives name, type affinity, whether
                // it is NOT NULL, and its position in the primary key, with 0 meaning not part of
                // it, so remindId is INTEGER, non-null and the first key column.
                final HashMap<String, TableInfo.Column> _columnsPunchRemind = new HashMap<String, TableInfo.Column>(13);
                _columnsPunchRemind.put("remindId", new TableInfo.Column("remindId", "INTEGER", true, 1));
                _columnsPunchRemind.put("puid", new TableInfo.Column("puid", "TEXT", false, 0));
                _columnsPunchRemind.put("looperType", new TableInfo.Column("looperType", "INTEGER", true, 0));
                _columnsPunchRemind.put("remindTime", new TableInfo.Column("remindTime", "INTEGER", true, 0));
                _columnsPunchRemind.put("happenTime", new TableInfo.Column("happenTime", "INTEGER", true, 0));
                _columnsPunchRemind.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
                _columnsPunchRemind.put("remindType", new TableInfo.Column("remindType", "INTEGER", true, 0));
                _columnsPunchRemind.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsPunchRemind.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsPunchRemind.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
                _columnsPunchRemind.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
                _columnsPunchRemind.put("repeat", new TableInfo.Column("repeat", "TEXT", false, 0));
                _columnsPunchRemind.put("open", new TableInfo.Column("open", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPunchRemind = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPunchRemind = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPunchRemind = new TableInfo("punch_remind", _columnsPunchRemind, _foreignKeysPunchRemind, _indicesPunchRemind);
                // Reads the table as it actually exists in the file; if it differs from the
                // expected description, the open is aborted with both descriptions in the message.
                final TableInfo _existingPunchRemind = TableInfo.read(_db, "punch_remind");
                if (! _infoPunchRemind.equals(_existingPunchRemind)) {
                    throw new IllegalStateException("Migration didn't properly handle punch_remind(com.elnoren.mobile.wifi.bean.RemindInfo).\n"
                            + " Expected:\n" + _infoPunchRemind + "\n"
                            + " Found:\n" + _existingPunchRemind);
                }
                final HashMap<String, TableInfo.Column> _columnsPunchRemindConfig = new HashMap<String, TableInfo.Column>(9);
                _columnsPunchRemindConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPunchRemindConfig.put("bindRemindId", new TableInfo.Column("bindRemindId", "INTEGER", true, 0));
                _columnsPunchRemindConfig.put("clockId1", new TableInfo.Column("clockId1", "INTEGER", true, 0));
                _columnsPunchRemindConfig.put("clockId2", new TableInfo.Column("clockId2", "INTEGER", true, 0));
                _columnsPunchRemindConfig.put("clockId3", new TableInfo.Column("clockId3", "INTEGER", true, 0));
                _columnsPunchRemindConfig.put("clockId4", new TableInfo.Column("clockId4", "INTEGER", true, 0));
                _columnsPunchRemindConfig.put("clockId5", new TableInfo.Column("clockId5", "INTEGER", true, 0));
                _columnsPunchRemindConfig.put("clockId6", new TableInfo.Column("clockId6", "INTEGER", true, 0));
                _columnsPunchRemindConfig.put("clockId7", new TableInfo.Column("clockId7", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPunchRemindConfig = new HashSet<TableInfo.ForeignKey>(1);
                // Arguments are the referenced table, the delete action, the update action, the
                // local columns and the referenced columns, matching the FOREIGN KEY clause in
                // createAllTables.
                _foreignKeysPunchRemindConfig.add(new TableInfo.ForeignKey("punch_remind", "CASCADE", "NO ACTION",Arrays.asList("bindRemindId"), Arrays.asList("remindId")));
                final HashSet<TableInfo.Index> _indicesPunchRemindConfig = new HashSet<TableInfo.Index>(1);
                // true marks the index as unique, matching the CREATE UNIQUE INDEX statement.
                _indicesPunchRemindConfig.add(new TableInfo.Index("index_punch_remind_config_bindRemindId", true, Arrays.asList("bindRemindId")));
                final TableInfo _infoPunchRemindConfig = new TableInfo("punch_remind_config", _columnsPunchRemindConfig, _foreignKeysPunchRemindConfig, _indicesPunchRemindConfig);
                final TableInfo _existingPunchRemindConfig = TableInfo.read(_db, "punch_remind_config");
                if (! _infoPunchRemindConfig.equals(_existingPunchRemindConfig)) {
                    throw new IllegalStateException("Migration didn't properly handle punch_remind_config(com.elnoren.mobile.wifi.bean.RemindConfig).\n"
                            + " Expected:\n" + _infoPunchRemindConfig + "\n"
                            + " Found:\n" + _existingPunchRemindConfig);
                }
            }
        }, "e4bec7359dfcdd519880027143689901");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the builder configuration creates the actual SQLite helper, with the
        // callback above handling create, open and version checks.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Postpones foreign-key checks to commit time, so deleting rows inside this
            // transaction cannot fail on the reference from punch_remind_config to punch_remind.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            // Child rows go first, then their parents; after both deletes no reference remains
            // when the checks run at commit.
            _db.execSQL("DELETE FROM `punch_remind_config`");
            _db.execSQL("DELETE FROM `punch_remind`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a delete throws; when setTransactionSuccessful was not reached, the
            // transaction is rolled back and both tables keep their rows.
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observed queries on these two tables are re-run when either table is written through
        // this database.
        return new InvalidationTracker(this, "punch_remind","punch_remind_config");
    }

    @Override
    public RemindInfoDao remindDao() {
        // Fast path without locking once the DAO exists; the second null check inside the lock
        // stops two threads from each creating one.
        if (_remindInfoDao != null) {
            return _remindInfoDao;
        } else {
            synchronized(this) {
                if(_remindInfoDao == null) {
                    _remindInfoDao = new RemindDaoImpl(this);
                }
                return _remindInfoDao;
            }
        }
    }

    @Override
    public RemindConfigDao configDao() {
        // Same lazy, double-checked creation as remindDao, guarded by the same lock on this
        // database.
        if (_remindConfigDao != null) {
            return _remindConfigDao;
        } else {
            synchronized(this) {
                if(_remindConfigDao == null) {
                    _remindConfigDao = new RemindConfigDaoImpl(this);
                }
                return _remindConfigDao;
            }
        }
    }
}
