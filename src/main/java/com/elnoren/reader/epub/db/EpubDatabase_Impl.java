/*
 * Supplies the concrete Room wiring behind EpubDatabase: an open helper that creates, drops and
 * checks the bookMark, note and bookFont tables, an invalidation tracker over them, bulk clearing,
 * and lazily built DAOs. createOpenHelper hands Room a RoomOpenHelper whose delegate sends each
 * statement through NBSSQLiteInstrumentation when the handle is a plain SQLiteDatabase, and
 * through execSQL otherwise. The schema version 2 and the identity hash passed here must agree
 * with the row written into room_master_table, or opening an existing file fails. Each DAO getter
 * creates its object once and shares it afterwards.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class EpubDatabase_Impl extends EpubDatabase {
  /**
   * Cached DAO instances, null until first requested; volatile so the unlocked read in each getter
   * sees a fully built object.
   */
  private volatile BookMarkDao _bookMarkDao;

  private volatile PageMarkDao _pageMarkDao;

  private volatile BookFontDao _bookFontDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 2 given to the delegate must equal the @Database version. The trailing hash is
    // compared with the one stored in room_master_table when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
          // Every statement below goes one of two ways depending on this check. Both ways run
          // identical SQL, so an edit to one string needs the same edit in its twin.
          boolean isSqliteDatabase = (Object) _db instanceof android.database.sqlite.SQLiteDatabase;
          if(!isSqliteDatabase)
              _db.execSQL("CREATE TABLE IF NOT EXISTS `bookMark` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              // Cast through Object because the declared type does not extend SQLiteDatabase; the
              // instanceof check above guards it.
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "CREATE TABLE IF NOT EXISTS `bookMark` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
          }
          if(!isSqliteDatabase)
              _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `fileId2` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `contentId2` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `offset2` INTEGER NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `mark` TEXT, `noteId` TEXT, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "CREATE TABLE IF NOT EXISTS `note` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `fileId2` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `contentId2` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `offset2` INTEGER NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `mark` TEXT, `noteId` TEXT, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
          }
          // This bookFont layout matches the table MIGRATION_1_2 adds, so this text and that
          // migration must stay in step.
          if(!isSqliteDatabase)
              _db.execSQL("CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, `downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, `image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, `downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, `downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, `image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, `downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
          }
          if(!isSqliteDatabase)
              _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
          }
          // The hash literal here and the one passed to RoomOpenHelper must be identical; OR
          // REPLACE overwrites any existing row after tables are rebuilt.
          if(!isSqliteDatabase)
              _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8f699db876b7636133051d7a89895145\")");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8f699db876b7636133051d7a89895145\")");
          }
      }

      // Removes only the three entity tables; room_master_table survives, and the next
      // createAllTables rewrites its row through INSERT OR REPLACE.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
          boolean isSqliteDatabase = (Object) _db instanceof android.database.sqlite.SQLiteDatabase;
          if(!isSqliteDatabase)
              _db.execSQL("DROP TABLE IF EXISTS `bookMark`");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "DROP TABLE IF EXISTS `bookMark`");
          }
          if(!isSqliteDatabase)
              _db.execSQL("DROP TABLE IF EXISTS `note`");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "DROP TABLE IF EXISTS `note`");
          }
          if(!isSqliteDatabase)
              _db.execSQL("DROP TABLE IF EXISTS `bookFont`");
          else {
              android.database.sqlite.SQLiteDatabase _sqlLiteDb = (android.database.sqlite.SQLiteDatabase) (Object) _db;
              NBSSQLiteInstrumentation.execSQL(_sqlLiteDb, "DROP TABLE IF EXISTS `bookFont`");
          }
      }

      // Forwards first-time creation to callbacks registered on the builder; with none registered
      // mCallbacks can be null and nothing runs.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker wired up before callbacks run, so a
        // callback that queries finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration Room compares each expected table with what is in the file. In each
      // Column the third argument is NOT NULL and the fourth the primary key position, 1 for the
      // key column and 0 otherwise. A difference in any column, type or nullability throws with
      // both layouts in the message, stopping the open.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBookMark = new HashMap<String, TableInfo.Column>(10);
        _columnsBookMark.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsBookMark.put("bookId", new TableInfo.Column("bookId", "TEXT", false, 0));
        _columnsBookMark.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsBookMark.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsBookMark.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0));
        _columnsBookMark.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0));
        _columnsBookMark.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0));
        _columnsBookMark.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsBookMark.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsBookMark.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookMark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookMark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookMark = new TableInfo("bookMark", _columnsBookMark, _foreignKeysBookMark, _indicesBookMark);
        // TableInfo.read looks at the live file, so a migration that skipped or misspelled a
        // column shows up here.
        final TableInfo _existingBookMark = TableInfo.read(_db, "bookMark");
        // equals compares columns, foreign keys and indices; these tables have none of the last
        // two, so those sets are empty.
        if (! _infoBookMark.equals(_existingBookMark)) {
          throw new IllegalStateException("Migration didn't properly handle bookMark(com.elnoren.reader.epub.mark.BookMarks).\n"
                  + " Expected:\n" + _infoBookMark + "\n"
                  + " Found:\n" + _existingBookMark);
        }
        // The size hint 17 matches the columns put below; a column added to the entity needs an
        // entry here and in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(17);
        _columnsNote.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsNote.put("bookId", new TableInfo.Column("bookId", "TEXT", false, 0));
        _columnsNote.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsNote.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsNote.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0));
        _columnsNote.put("fileId2", new TableInfo.Column("fileId2", "INTEGER", true, 0));
        _columnsNote.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0));
        _columnsNote.put("contentId2", new TableInfo.Column("contentId2", "INTEGER", true, 0));
        _columnsNote.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0));
        _columnsNote.put("offset2", new TableInfo.Column("offset2", "INTEGER", true, 0));
        _columnsNote.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsNote.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsNote.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0));
        _columnsNote.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        _columnsNote.put("noteId", new TableInfo.Column("noteId", "TEXT", false, 0));
        _columnsNote.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsNote.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(_db, "note");
        if (! _infoNote.equals(_existingNote)) {
          throw new IllegalStateException("Migration didn't properly handle note(com.elnoren.reader.epub.mark.PageMark).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        // bookFont is the table MIGRATION_1_2 creates, so this check confirms that migration's SQL
        // against the 11 columns below.
        final HashMap<String, TableInfo.Column> _columnsBookFont = new HashMap<String, TableInfo.Column>(11);
        _columnsBookFont.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBookFont.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBookFont.put("downloadLink", new TableInfo.Column("downloadLink", "TEXT", false, 0));
        _columnsBookFont.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        _columnsBookFont.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0));
        _columnsBookFont.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0));
        _columnsBookFont.put("image_2x", new TableInfo.Column("image_2x", "TEXT", false, 0));
        _columnsBookFont.put("image_3x", new TableInfo.Column("image_3x", "TEXT", false, 0));
        _columnsBookFont.put("breakPoint", new TableInfo.Column("breakPoint", "INTEGER", true, 0));
        _columnsBookFont.put("fontPath", new TableInfo.Column("fontPath", "TEXT", false, 0));
        _columnsBookFont.put("downLoadState", new TableInfo.Column("downLoadState", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookFont = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookFont = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookFont = new TableInfo("bookFont", _columnsBookFont, _foreignKeysBookFont, _indicesBookFont);
        final TableInfo _existingBookFont = TableInfo.read(_db, "bookFont");
        if (! _infoBookFont.equals(_existingBookFont)) {
          throw new IllegalStateException("Migration didn't properly handle bookFont(com.elnoren.reader.epub.BookFont).\n"
                  + " Expected:\n" + _infoBookFont + "\n"
                  + " Found:\n" + _existingBookFont);
        }
      }
    }, "8f699db876b7636133051d7a89895145");
    // The helper factory from the builder configuration opens the named file and routes lifecycle
    // events to the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The returned helper is what getOpenHelper yields later, as clearAllTables uses it.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only changes to the tables named here reach observers; a new entity table has to be added to
    // this list.
    return new InvalidationTracker(this, "bookMark", "note", "bookFont");
  }

  /** Empties the three entity tables in one transaction, then reclaims the space. */
  @Override
  public void clearAllTables() {
    // Room's main-thread check; EpubDatabase builds with allowMainThreadQueries, and under that
    // setting it lets the call through.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If any delete throws, setTransactionSuccessful is skipped and all three tables keep their
      // rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bookMark`");
      _db.execSQL("DELETE FROM `note`");
      _db.execSQL("DELETE FROM `bookFont`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached, and otherwise rolls
      // back.
      super.endTransaction();
      // A full checkpoint moves write-ahead log pages into the main file; the returned cursor is
      // closed at once since only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while a caller's outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Same double-checked pattern in all three getters: a fast unlocked read, then a second null
   * test under the lock, so two threads never build two DAOs.
   */
  @Override
  public BookMarkDao bookMarkDao() {
    if (_bookMarkDao != null) {
      return _bookMarkDao;
    } else {
      synchronized(this) {
        if(_bookMarkDao == null) {
          _bookMarkDao = new BookMarkDaoImpl(this);
        }
        return _bookMarkDao;
      }
    }
  }

  /**
   * The note table stores PageMark rows, and this getter hands out their DAO.
   */
  @Override
  public PageMarkDao noteDao() {
    if (_pageMarkDao != null) {
      return _pageMarkDao;
    } else {
      synchronized(this) {
        if(_pageMarkDao == null) {
          _pageMarkDao = new NoteDao_Impl(this);
        }
        return _pageMarkDao;
      }
    }
  }

  @Override
  public BookFontDao bookFontDao() {
    if (_bookFontDao != null) {
      return _bookFontDao;
    } else {
      synchronized(this) {
        if(_bookFontDao == null) {
          _bookFontDao = new BookFontDaoImpl(this);
        }
        return _bookFontDao;
      }
    }
  }
}
