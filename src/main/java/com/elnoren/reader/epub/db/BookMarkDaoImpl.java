/*
 * Maps BookMarks objects to rows of the bookMark table and back, using Room's SupportSQLite
 * statements. The constructor builds four reusable adapters: an abort-on-conflict insert, a
 * replace insert, a delete by uuid and a full-row update by uuid, plus one shared delete
 * statement. Each write method wraps one adapter call in a transaction on the shared RoomDatabase.
 * Each read method binds its parameters into a pooled RoomSQLiteQuery, walks the cursor and copies
 * every column into a new BookMarks through its setters. Every write binds columns 1 to 10 in one
 * fixed order: uuid, bookId, userId, content, fileId, contentId, offset, createTime, version,
 * operation.
 */
package com.elnoren.reader.epub.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.reader.epub.mark.BookMarks;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BookMarkDao against a single RoomDatabase. The constructor creates every adapter once
 * and the instance reuses them for its whole lifetime, so they all share that database's
 * connection and transaction state.
 */
public class BookMarkDaoImpl implements BookMarkDao {
  /**
   * Runs every query and owns the transactions begun by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT: a constraint violation makes the statement throw instead of overwriting the
   * existing row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookMarks;

  /**
   * INSERT OR REPLACE: on a constraint clash SQLite removes the conflicting row and then writes
   * this one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookMarks_1;

  /**
   * Deletes by uuid alone, whatever bookId the row has.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookMarks;

  /**
   * Rewrites all ten columns of the row located by uuid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookMarks;

  /**
   * Compiled once and handed out through acquire and release, so repeated deletes reuse the
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByBookIdAndUuid;

  /**
   * Only builds the adapters; nothing touches the database until a write or query method runs.
   */
  public BookMarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookMarks = new EntityInsertionAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders; bindBookMark below must fill them in exactly this column order.
        return "INSERT OR ABORT INTO `bookMark`(`uuid`,`bookId`,`userId`,`content`,`fileId`,`contentId`,`offset`,`createTime`,`version`,`operation`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindBookMark(stmt, value);
      }

      // Null strings are bound as SQL NULL because bindString rejects null. The numeric fields at
      // indices 5 to 10 are passed straight to bindLong with no null check, and the int fields are
      // widened to long.
      public void bindBookMark(SupportSQLiteStatement stmt, BookMarks value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getContentId());
        stmt.bindLong(7, value.getOffset());
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getVersion());
        stmt.bindLong(10, value.getOperation());
      }
    };
    this.__insertionAdapterOfBookMarks_1 = new EntityInsertionAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // Same column list as the abort insert; only the conflict clause differs, so the two
        // binders must stay in step.
        return "INSERT OR REPLACE INTO `bookMark`(`uuid`,`bookId`,`userId`,`content`,`fileId`,`contentId`,`offset`,`createTime`,`version`,`operation`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindBookMark(stmt, value);
      }

      public void bindBookMark(SupportSQLiteStatement stmt, BookMarks value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getContentId());
        stmt.bindLong(7, value.getOffset());
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getVersion());
        stmt.bindLong(10, value.getOperation());
      }
    };
    this.__deletionAdapterOfBookMarks = new EntityDeletionOrUpdateAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // Matches on uuid only. A null uuid is bound as NULL, and because = NULL is never true in
        // SQL, it deletes nothing.
        return "DELETE FROM `bookMark` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindUuid(stmt, value);
      }

      public void bindUuid(SupportSQLiteStatement stmt, BookMarks value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
      }
    };
    this.__updateAdapterOfBookMarks = new EntityDeletionOrUpdateAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 11 is the WHERE uuid, so the row is found by the uuid the object already
        // carries. The SET uuid at index 1 receives the same value, so an update can never move a
        // row to a new uuid.
        return "UPDATE OR ABORT `bookMark` SET `uuid` = ?,`bookId` = ?,`userId` = ?,`content` = ?,`fileId` = ?,`contentId` = ?,`offset` = ?,`createTime` = ?,`version` = ?,`operation` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindBookMarkForUpdate(stmt, value);
      }

      public void bindBookMarkForUpdate(SupportSQLiteStatement stmt, BookMarks value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getContentId());
        stmt.bindLong(7, value.getOffset());
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getVersion());
        stmt.bindLong(10, value.getOperation());
        // Binds the uuid a second time for the WHERE clause. With a null uuid the update matches
        // no row and reports 0.
        if (value.getUuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUuid());
        }
      }
    };
    this.__preparedStmtOfDeleteByBookIdAndUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the delete adapter, this statement requires both bookId and uuid to match.
        return "delete from bookMark where bookId = ? and uuid = ?";
      }
    };
  }

  /**
   * Returns the rowid SQLite assigns to the new row. The transaction commits only if
   * setTransactionSuccessful is reached. If insertAndReturnId throws, endTransaction in the
   * finally block rolls back and the exception propagates to the caller.
   */
  @Override
  public long insert(BookMarks bookMarks) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBookMarks.insertAndReturnId(bookMarks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Follows the same transaction pattern as insert, but goes through the replace adapter; the
   * result is the rowid of the row written.
   */
  @Override
  public long insertOrReplace(BookMarks bookMarks) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBookMarks_1.insertAndReturnId(bookMarks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows had this uuid. A result of 0 tells the caller that nothing was there to
   * delete.
   */
  @Override
  public int delete(BookMarks bookMarks) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfBookMarks.handle(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, which is 0 when no row carries this uuid.
   */
  @Override
  public int update(BookMarks bookMarks) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBookMarks.handle(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the update once per element and adds up the counts. All elements share one
   * transaction, so an exception partway through rolls back the earlier updates too. Example:
   * three bookmarks of which only two uuids exist in the table returns 2. An empty array returns
   * 0.
   */
  @Override
  public int updateAll(BookMarks... bookMarks) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBookMarks.handleMultiple(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of updateAll with the same all-or-nothing transaction; EpubDataManager uses it to
   * rewrite a batch of bookmarks at once.
   */
  @Override
  public int updateList(List<BookMarks> bookMarks) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBookMarks.handleMultiple(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds bookId to index 1 and uuid to index 2 to follow the placeholder order of the shared
   * statement, then returns the number of rows deleted. The release in the finally block gives the
   * statement back for reuse even when executeUpdateDelete throws.
   */
  @Override
  public int deleteByBookIdAndUuid(String bookId, String uuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookIdAndUuid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (bookId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bookId);
      }
      _argIndex = 2;
      if (uuid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uuid);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBookIdAndUuid.release(_stmt);
    }
  }

  /**
   * Reads outside any transaction. A row is kept when bookId and userId match and its operation
   * differs from the given value. Rows are sorted by fileId ascending, then createTime descending;
   * for example, rows (fileId 2, time 5), (1, 3) and (1, 9) come back as (1, 9), (1, 3), (2, 5). A
   * null bookId or puid is bound as NULL and yields an empty list.
   */
  @Override
  public List<BookMarks> getByBookIdAndUserExcludingOperation(String bookId, String puid,
      int operation) {
    final String _sql = "select * from bookMark where bookId = ? and userId = ? and operation != ? order by fileId asc , createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    _argIndex = 2;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, operation);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks a column, so a renamed column fails here instead of reading the wrong
      // field.
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      // Sized to the row count. The list comes back empty, never null, when nothing matches.
      final List<BookMarks> _result = new ArrayList<BookMarks>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookMarks _item;
        _item = new BookMarks();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpFileId;
        // fileId, contentId, offset and operation are read as int, while createTime and version
        // are read as long, matching the types the setters take.
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _item.setOffset(_tmpOffset);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, so the pooled statement goes back only
      // after nothing reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping and ordering as the method above, but without the operation filter, so rows with
   * any operation value for this book and user are returned.
   */
  @Override
  public List<BookMarks> getByBookIdAndUser(String bookId, String puid) {
    final String _sql = "select * from bookMark where bookId = ? and userId = ? order by fileId asc , createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    _argIndex = 2;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final List<BookMarks> _result = new ArrayList<BookMarks>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookMarks _item;
        _item = new BookMarks();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _item.setOffset(_tmpOffset);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches only rows whose userId equals the literal written in the query, not the caller's user.
   * Rows whose userId is NULL do not match it. Uses the same fileId and createTime ordering as the
   * other list queries.
   */
  @Override
  public List<BookMarks> getByBookId(String bookId) {
    final String _sql = "select * from bookMark where bookId = ? and userId = '' order by fileId asc,createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final List<BookMarks> _result = new ArrayList<BookMarks>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookMarks _item;
        _item = new BookMarks();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _item.setOffset(_tmpOffset);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The parameters arrive as (bookId, uuid), but uuid is bound first because it is the first
   * placeholder in the SQL.
   */
  @Override
  public BookMarks getByUuidAndBookId(String bookId, String uuid) {
    final String _sql = "select * from bookMark where uuid = ? and bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final BookMarks _result;
      // Only the first row is mapped. When no row matches, the result is null, so callers must
      // check it before use.
      if(_cursor.moveToFirst()) {
        _result = new BookMarks();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _result.setOffset(_tmpOffset);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _result.setOperation(_tmpOperation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a uuid across all books. Returns null when no row has it, and only the first row when
   * several do.
   */
  @Override
  public BookMarks getByUuid(String uuid) {
    final String _sql = "select * from bookMark where uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final BookMarks _result;
      if(_cursor.moveToFirst()) {
        _result = new BookMarks();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _result.setOffset(_tmpOffset);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _result.setOperation(_tmpOperation);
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
