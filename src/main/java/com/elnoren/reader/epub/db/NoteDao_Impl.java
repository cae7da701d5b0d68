/*
 * Writes and reads PageMark rows of the note table through Room. Five statement objects built once
 * in the constructor hold the SQL, and bindPageMark and readPageMark map a mark to and from the 17
 * columns. Each write runs in its own transaction on the shared RoomDatabase. Reads go through
 * query, which binds the arguments, walks the cursor and then frees both cursor and statement. The
 * column list, the binder, the reader and the update's SET clause must keep the same order and
 * count.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.List;

/**
 * PageMarkDao over the note table, in the form Room generates (EpubDatabase_Impl.noteDao()).
 * Every value is bound as a statement parameter.
 */
public class NoteDao_Impl implements PageMarkDao {

  /**
   * Both insert statements use this column order. Its 17 names line up with the 17 placeholders
   * and with the indexes bindPageMark writes, so adding a column means changing all three.
   */
  private static final String COLUMNS = "`uuid`,`bookId`,`userId`,`content`,`fileId`,`fileId2`,`contentId`,`contentId2`,`offset`,`offset2`,`type`,`createTime`,`modifyTime`,`mark`,`noteId`,`version`,`operation`";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PageMark> __insertionAdapterOfPageMark;

  /**
   * Binds the same way as the adapter above, but its SQL replaces a conflicting row instead of
   * aborting; replacePageMark uses it.
   */
  private final EntityInsertionAdapter<PageMark> __insertionAdapterOfPageMark_1;

  private final EntityDeletionOrUpdateAdapter<PageMark> __deletionAdapterOfPageMark;

  private final EntityDeletionOrUpdateAdapter<PageMark> __updateAdapterOfPageMark;

  private final SharedSQLiteStatement __preparedStmtOfDeletePageMarkByUuid;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPageMark = new EntityInsertionAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict makes the insert throw, and insertPageMark's
        // transaction then rolls back.
        return "INSERT OR ABORT INTO `note`(" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        bindPageMark(stmt, value, 1);
      }
    };
    this.__insertionAdapterOfPageMark_1 = new EntityInsertionAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a conflicting row is deleted and the new one inserted, so the stored
        // mark is overwritten as a whole.
        return "INSERT OR REPLACE INTO `note`(" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        bindPageMark(stmt, value, 1);
      }
    };
    this.__deletionAdapterOfPageMark = new EntityDeletionOrUpdateAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        // Matches on uuid alone, in any book, whereas deletePageMarkByUuid also requires the
        // bookId.
        return "DELETE FROM `note` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        bindString(stmt, 1, value.getUuid());
      }
    };
    this.__updateAdapterOfPageMark = new EntityDeletionOrUpdateAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `note` SET `uuid` = ?,`bookId` = ?,`userId` = ?,`content` = ?,`fileId` = ?,`fileId2` = ?,`contentId` = ?,`contentId2` = ?,`offset` = ?,`offset2` = ?,`type` = ?,`createTime` = ?,`modifyTime` = ?,`mark` = ?,`noteId` = ?,`version` = ?,`operation` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        bindPageMark(stmt, value, 1);
        // Index 18 is the WHERE placeholder after the 17 SET ones. It is bound to the mark's own
        // uuid, so the row found is the row rewritten.
        bindString(stmt, 18, value.getUuid());
      }
    };
    this.__preparedStmtOfDeletePageMarkByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One compiled instance of this statement is handed out by acquire and must be given back
        // by release.
        return "delete from note where bookId = ? and uuid = ?";
      }
    };
  }

  /**
   * Sends a null string as SQL NULL and any other string as text.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /** Binds the 17 columns in COLUMNS order from index first on. */
  private static void bindPageMark(SupportSQLiteStatement stmt, PageMark value, int first) {
    bindString(stmt, first, value.getUuid());
    bindString(stmt, first + 1, value.getBookId());
    // The mark's puid is stored in the userId column, and readPageMark maps it back the same way.
    bindString(stmt, first + 2, value.getPuid());
    bindString(stmt, first + 3, value.getContent());
    stmt.bindLong(first + 4, value.getFileId());
    stmt.bindLong(first + 5, value.getFileId2());
    stmt.bindLong(first + 6, value.getContentId());
    stmt.bindLong(first + 7, value.getContentId2());
    stmt.bindLong(first + 8, value.getOffset());
    stmt.bindLong(first + 9, value.getOffset2());
    stmt.bindLong(first + 10, value.getType());
    stmt.bindLong(first + 11, value.getCreateTime());
    stmt.bindLong(first + 12, value.getModifyTime());
    bindString(stmt, first + 13, value.getMark());
    // noteCid is stored in the noteId column and read back from it.
    bindString(stmt, first + 14, value.getNoteCid());
    stmt.bindLong(first + 15, value.getVersion());
    stmt.bindLong(first + 16, value.getOperation());
  }

  private List<PageMark> query(String sql, Object... args) {
    // Takes a pooled query object sized for the argument count; the finally block below returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      // Placeholders count from 1. Each argument must be null, an Integer or a String, because any
      // other type fails the String cast.
      if (arg == null) {
        _statement.bindNull(i + 1);
      } else if (arg instanceof Integer) {
        _statement.bindLong(i + 1, (Integer) arg);
      } else {
        _statement.bindString(i + 1, (String) arg);
      }
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readPageMark(_cursor));
      }
      return _result;
    } finally {
      // Runs whether reading succeeds or throws, so neither the cursor nor the pooled statement
      // stays open.
      _cursor.close();
      _statement.release();
    }
  }

  private static PageMark readPageMark(Cursor c) {
    PageMark item = new PageMark();
    // getColumnIndexOrThrow fails if a column is missing; the select * queries return every column
    // of the note table.
    item.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
    item.setBookId(c.getString(c.getColumnIndexOrThrow("bookId")));
    item.setPuid(c.getString(c.getColumnIndexOrThrow("userId")));
    item.setContent(c.getString(c.getColumnIndexOrThrow("content")));
    item.setFileId(c.getInt(c.getColumnIndexOrThrow("fileId")));
    item.setFileId2(c.getInt(c.getColumnIndexOrThrow("fileId2")));
    item.setContentId(c.getInt(c.getColumnIndexOrThrow("contentId")));
    item.setContentId2(c.getInt(c.getColumnIndexOrThrow("contentId2")));
    item.setOffset(c.getInt(c.getColumnIndexOrThrow("offset")));
    item.setOffset2(c.getInt(c.getColumnIndexOrThrow("offset2")));
    item.setType(c.getInt(c.getColumnIndexOrThrow("type")));
    item.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
    item.setModifyTime(c.getLong(c.getColumnIndexOrThrow("modifyTime")));
    item.setMark(c.getString(c.getColumnIndexOrThrow("mark")));
    item.setNoteCid(c.getString(c.getColumnIndexOrThrow("noteId")));
    item.setVersion(c.getLong(c.getColumnIndexOrThrow("version")));
    item.setOperation(c.getInt(c.getColumnIndexOrThrow("operation")));
    return item;
  }

  @Override
  public List<PageMark> getPageMarks(String bookId) {
    // Returns only marks whose userId is the empty string. Rows with a NULL userId do not match,
    // since NULL = '' is not true in SQL. Within each file the newest marks come first.
    return query("select * from note where bookId = ? and userId = '' order by fileId asc,createTime desc", bookId);
  }

  @Override
  public List<PageMark> getPageMarksByFileId(String bookId, int fileId) {
    return query("select * from note where bookId = ? and fileId = ? order by fileId asc , createTime desc", bookId, fileId);
  }

  @Override
  public List<PageMark> getPageMarksByFileIdAndOperation(String bookId, int fileId, int operation) {
    // Leaves out rows whose operation equals the given one; for example, passing the DELETE
    // ordinal hides marks waiting to be deleted.
    return query("select * from note where bookId = ? and fileId = ? and operation != ? order by fileId asc , createTime desc", bookId, fileId, operation);
  }

  @Override
  public List<PageMark> getPageMarksByUserId(String bookId, String puid) {
    return query("select * from note where bookId = ? and userId = ? order by fileId asc , createTime desc", bookId, puid);
  }

  @Override
  public List<PageMark> getPageMarksByUserIdAndOperation(String bookId, String puid, int operation) {
    // Uses the same user filter, but within each file orders by contentId rather than by creation
    // time.
    return query("select * from note where bookId = ? and userId = ? and operation != ? order by fileId asc , contentId asc", bookId, puid, operation);
  }

  @Override
  public int deletePageMarkByUuid(String bookId, String uuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePageMarkByUuid.acquire();
    // Binding and running happen inside the transaction. If executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      bindString(_stmt, 1, bookId);
      bindString(_stmt, 2, uuid);
      // Gives the number of rows removed, which is 0 when no mark matches both bookId and uuid.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePageMarkByUuid.release(_stmt);
    }
  }

  @Override
  public long insertPageMark(PageMark pageMark) {
    __db.beginTransaction();
    try {
      // Returns the new row id; a conflict throws instead.
      long _result = __insertionAdapterOfPageMark.insertAndReturnId(pageMark);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long replacePageMark(PageMark pageMark) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPageMark_1.insertAndReturnId(pageMark);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updatePageMark(PageMark pageMark) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 when no row has this uuid.
      int _total = __updateAdapterOfPageMark.handle(pageMark);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updatePageMarks(PageMark... pageMarks) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per mark and adds up the changed rows. All of it
      // happens in one transaction, so a failure partway rolls back the earlier updates.
      int _total = __updateAdapterOfPageMark.handleMultiple(pageMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updatePageMarks(List<PageMark> pageMarks) {
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfPageMark.handleMultiple(pageMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deletePageMark(PageMark pageMark) {
    __db.beginTransaction();
    try {
      // Returns how many rows matched the mark's uuid and were deleted, 0 when none did.
      int _total = __deletionAdapterOfPageMark.handle(pageMark);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
