/*
 * Stores and reads BookFont records in the bookFont table of a RoomDatabase. The constructor
 * builds one adapter per kind of write (insert-or-replace, delete by id, full-row update) plus a
 * reusable delete-by-id statement. Each write method runs its adapter inside a transaction that is
 * marked successful only after the write returns, so an exception rolls it back. The two readers
 * run a select, look up every column index once by name, then copy each cursor row into a new
 * BookFont through its setters, releasing the cursor and the query in finally.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.reader.epub.BookFont;

import java.util.ArrayList;
import java.util.List;

public class BookFontDaoImpl implements BookFontDao {
  /**
   * Database shared by every adapter and statement below; every transaction in this class begins
   * and ends on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBookFont;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookFont;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookFont;

  /**
   * Pooled statement for deleteById; each acquire must be paired with a release so the statement
   * can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBookFont;

  public BookFontDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookFont = new EntityInsertionAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes used by bind: id is 1 and
        // downLoadState is 11. OR REPLACE means a row that conflicts on a unique constraint is
        // replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `bookFont`(`id`,`name`,`downloadLink`,`fileSize`,`objectId`,`suffix`,`image_2x`,`image_3x`,`breakPoint`,`fontPath`,`downLoadState`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookFont value) {
        // Numeric fields are bound directly, while each String field is checked first so that a
        // null becomes SQL NULL rather than being passed to bindString.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDownloadLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDownloadLink());
        }
        stmt.bindLong(4, value.getFileSize());
        if (value.getObjectId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getObjectId());
        }
        if (value.getSuffix() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSuffix());
        }
        if (value.getImage_2x() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage_2x());
        }
        if (value.getImage_3x() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage_3x());
        }
        stmt.bindLong(9, value.getBreakPoint());
        if (value.getFontPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFontPath());
        }
        stmt.bindLong(11, value.getDownLoadState());
      }
    };
    this.__deletionAdapterOfBookFont = new EntityDeletionOrUpdateAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used, so the other fields of the passed BookFont have no effect on which
        // row is deleted.
        return "DELETE FROM `bookFont` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookFont value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBookFont = new EntityDeletionOrUpdateAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint conflict and undoes its changes. The
        // twelfth placeholder is the id in the WHERE clause.
        return "UPDATE OR ABORT `bookFont` SET `id` = ?,`name` = ?,`downloadLink` = ?,`fileSize` = ?,`objectId` = ?,`suffix` = ?,`image_2x` = ?,`image_3x` = ?,`breakPoint` = ?,`fontPath` = ?,`downLoadState` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookFont value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDownloadLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDownloadLink());
        }
        stmt.bindLong(4, value.getFileSize());
        if (value.getObjectId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getObjectId());
        }
        if (value.getSuffix() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSuffix());
        }
        if (value.getImage_2x() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage_2x());
        }
        if (value.getImage_3x() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage_3x());
        }
        stmt.bindLong(9, value.getBreakPoint());
        if (value.getFontPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFontPath());
        }
        stmt.bindLong(11, value.getDownLoadState());
        // Parameter 12 selects the row by the object's own id, and parameter 1 writes that same id
        // back, so the key itself is not changed.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteBookFont = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The name differs in case from `bookFont` above, but SQLite table names are
        // case-insensitive, so both refer to the same table.
        return "delete from BookFont where id = ?";
      }
    };
  }

  @Override
  public long insert(BookFont model) {
    // setTransactionSuccessful is reached only if the insert did not throw; endTransaction in
    // finally then commits, or rolls back otherwise.
    __db.beginTransaction();
    try {
      // The result is the rowid of the written row, or -1 if the insert fails without throwing.
      long _result = __insertionAdapterOfBookFont.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrReplace(BookFont model) {
    __db.beginTransaction();
    try {
      // Uses the same INSERT OR REPLACE adapter as insert, so the two methods behave the same way
      // on a conflicting row.
      long _result = __insertionAdapterOfBookFont.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(BookFont model) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows affected, which is 0 when no row has the given id.
      _total += __deletionAdapterOfBookFont.handle(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(BookFont model) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfBookFont.handle(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateArray(BookFont... model) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the update once per element and adds up the affected rows. All updates
      // share one transaction, so a failure on any element also rolls back the earlier ones.
      // Example: three fonts, where one id matches no row and the other two each match one, give
      // 2.
      _total += __updateAdapterOfBookFont.handleMultiple(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateList(List<BookFont> model) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Same as updateArray but takes a List; an empty list returns 0.
      _total += __updateAdapterOfBookFont.handleMultiple(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(int id) {
    // The statement is acquired before the transaction and released last in finally, after
    // endTransaction, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookFont.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // Number of rows removed; 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBookFont.release(_stmt);
    }
  }

  @Override
  public List<BookFont> getAll() {
    final String _sql = "select * from BookFont";
    // The query has no placeholders, so it takes zero arguments; the acquired query is released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDownloadLink = _cursor.getColumnIndexOrThrow("downloadLink");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
      final int _cursorIndexOfImage2x = _cursor.getColumnIndexOrThrow("image_2x");
      final int _cursorIndexOfImage3x = _cursor.getColumnIndexOrThrow("image_3x");
      final int _cursorIndexOfBreakPoint = _cursor.getColumnIndexOrThrow("breakPoint");
      final int _cursorIndexOfFontPath = _cursor.getColumnIndexOrThrow("fontPath");
      final int _cursorIndexOfDownLoadState = _cursor.getColumnIndexOrThrow("downLoadState");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<BookFont> _result = new ArrayList<BookFont>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookFont _item;
        _item = new BookFont();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setDownloadLink(_cursor.getString(_cursorIndexOfDownloadLink));
        _item.setFileSize(_cursor.getInt(_cursorIndexOfFileSize));
        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _item.setSuffix(_cursor.getString(_cursorIndexOfSuffix));
        _item.setImage_2x(_cursor.getString(_cursorIndexOfImage2x));
        _item.setImage_3x(_cursor.getString(_cursorIndexOfImage3x));
        _item.setBreakPoint(_cursor.getInt(_cursorIndexOfBreakPoint));
        _item.setFontPath(_cursor.getString(_cursorIndexOfFontPath));
        _item.setDownLoadState(_cursor.getInt(_cursorIndexOfDownLoadState));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BookFont findByObjectId(String objectId) {
    final String _sql = "select * from BookFont where objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null objectId is bound as NULL. Because objectId = NULL is never true in SQL, that call
    // always returns null.
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDownloadLink = _cursor.getColumnIndexOrThrow("downloadLink");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
      final int _cursorIndexOfImage2x = _cursor.getColumnIndexOrThrow("image_2x");
      final int _cursorIndexOfImage3x = _cursor.getColumnIndexOrThrow("image_3x");
      final int _cursorIndexOfBreakPoint = _cursor.getColumnIndexOrThrow("breakPoint");
      final int _cursorIndexOfFontPath = _cursor.getColumnIndexOrThrow("fontPath");
      final int _cursorIndexOfDownLoadState = _cursor.getColumnIndexOrThrow("downLoadState");
      final BookFont _result;
      // Only the first matching row is read, so any further rows with the same objectId are
      // ignored; when nothing matches, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new BookFont();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setDownloadLink(_cursor.getString(_cursorIndexOfDownloadLink));
        _result.setFileSize(_cursor.getInt(_cursorIndexOfFileSize));
        _result.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _result.setSuffix(_cursor.getString(_cursorIndexOfSuffix));
        _result.setImage_2x(_cursor.getString(_cursorIndexOfImage2x));
        _result.setImage_3x(_cursor.getString(_cursorIndexOfImage3x));
        _result.setBreakPoint(_cursor.getInt(_cursorIndexOfBreakPoint));
        _result.setFontPath(_cursor.getString(_cursorIndexOfFontPath));
        _result.setDownLoadState(_cursor.getInt(_cursorIndexOfDownLoadState));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
