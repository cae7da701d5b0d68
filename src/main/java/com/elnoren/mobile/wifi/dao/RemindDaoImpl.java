/*
 * Implements RemindInfoDao on Room's low-level API, reading and writing RemindInfo rows of the
 * punch_remind table. The constructor builds three reusable statement holders from the
 * RoomDatabase: an insert adapter, an update adapter and a shared delete statement. Each write
 * method runs inside a transaction, and each statement or cursor it takes is released in a finally
 * block. The two query methods bind parameters into a pooled RoomSQLiteQuery, copy each cursor
 * column into a RemindInfo setter, and close the cursor before returning.
 */
package com.elnoren.mobile.wifi.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class RemindDaoImpl implements RemindInfoDao {
  /**
   * Shared by the three statement holders and by every method; all transactions begin and end on
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRemindInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRemindInfo;

  private final SharedSQLiteStatement __preparedStmtOfRemoveRemindInfo;

  /**
   * Needs an open RoomDatabase. Each holder keeps the same reference and runs its statements
   * against it.
   */
  public RemindDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemindInfo = new EntityInsertionAdapter<RemindInfo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row with the same key instead of failing. nullif(?, 0)
        // turns a remindId of 0 into NULL, so an object that still has id 0 is inserted without an
        // explicit key.
        return "INSERT OR REPLACE INTO `punch_remind`(`remindId`,`puid`,`looperType`,`remindTime`,`happenTime`,`operation`,`remindType`,`title`,`content`,`read`,`priority`,`repeat`,`open`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindInfo value) {
        stmt.bindLong(1, value.getRemindId());
        if (value.getPuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPuid());
        }
        stmt.bindLong(3, value.getLooperType());
        stmt.bindLong(4, value.getRemindTime());
        stmt.bindLong(5, value.getHappenTime());
        stmt.bindLong(6, value.getOperation());
        stmt.bindLong(7, value.getRemindType());
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        stmt.bindLong(10, value.getRead());
        stmt.bindLong(11, value.getPriority());
        if (value.getRepeat() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRepeat());
        }
        stmt.bindLong(13, value.getOpen());
      }
    };
    this.__updateAdapterOfRemindInfo = new EntityDeletionOrUpdateAdapter<RemindInfo>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops this statement on a constraint violation. The key appears twice:
        // parameter 1 rewrites remindId and parameter 14 selects the row.
        return "UPDATE OR ABORT `punch_remind` SET `remindId` = ?,`puid` = ?,`looperType` = ?,`remindTime` = ?,`happenTime` = ?,`operation` = ?,`remindType` = ?,`title` = ?,`content` = ?,`read` = ?,`priority` = ?,`repeat` = ?,`open` = ? WHERE `remindId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindInfo value) {
        stmt.bindLong(1, value.getRemindId());
        if (value.getPuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPuid());
        }
        stmt.bindLong(3, value.getLooperType());
        stmt.bindLong(4, value.getRemindTime());
        stmt.bindLong(5, value.getHappenTime());
        stmt.bindLong(6, value.getOperation());
        stmt.bindLong(7, value.getRemindType());
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        stmt.bindLong(10, value.getRead());
        stmt.bindLong(11, value.getPriority());
        if (value.getRepeat() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRepeat());
        }
        stmt.bindLong(13, value.getOpen());
        // Same remindId as parameter 1, so the key column is matched and rewritten with the same
        // value; an id that matches no row updates nothing.
        stmt.bindLong(14, value.getRemindId());
      }
    };
    this.__preparedStmtOfRemoveRemindInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matching both remindId and puid means a reminder is deleted only under its own puid; the
        // same remindId with another puid deletes nothing.
        return "delete from punch_remind where remindId = ? and puid = ?";
      }
    };
  }

  @Override
  public long insertRemind(RemindInfo remind) {
    // The insert is kept only if setTransactionSuccessful runs before endTransaction. If the
    // insert throws, the finally block ends the transaction without that mark and nothing is kept.
    __db.beginTransaction();
    try {
      // The returned value is the rowid of the row just inserted or replaced.
      long _result = __insertionAdapterOfRemindInfo.insertAndReturnId(remind);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateRemind(RemindInfo remind) {
    // _total starts at 0 and takes the count of rows changed by handle, so a result of 0 means no
    // row had this remindId.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfRemindInfo.handle(remind);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRemind(long remindId, String puid) {
    // acquire hands out the shared compiled statement, or a new one if the shared one is in use.
    // It is released in the finally block after endTransaction, so it returns for reuse even when
    // execution throws.
    SupportSQLiteStatement _stmt = __preparedStmtOfRemoveRemindInfo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, remindId);
      _argIndex = 2;
      // A null puid is bound as SQL NULL, and puid = NULL is never true in SQL, so a null puid
      // deletes no rows.
      if (puid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, puid);
      }
      // Number of rows deleted; 0 when nothing matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveRemindInfo.release(_stmt);
    }
  }

  @Override
  public List<RemindInfo> queryRemindsByPuid(String puid) {
    final String _sql = "select * from punch_remind where puid = ?";
    // Takes a pooled query object sized for one argument; release in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteRemind, a null puid matches no row, so the result is then an empty list.
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop. getColumnIndexOrThrow throws if the
      // result lacks a column this mapping expects.
      final int _cursorIndexOfRemindId = _cursor.getColumnIndexOrThrow("remindId");
      final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
      final int _cursorIndexOfLooperType = _cursor.getColumnIndexOrThrow("looperType");
      final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
      final int _cursorIndexOfHappenTime = _cursor.getColumnIndexOrThrow("happenTime");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final int _cursorIndexOfRemindType = _cursor.getColumnIndexOrThrow("remindType");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfOpen = _cursor.getColumnIndexOrThrow("open");
      // Sized to the row count; with no matching rows the method returns an empty list, never
      // null.
      final List<RemindInfo> _result = new ArrayList<RemindInfo>(_cursor.getCount());
      // Each row becomes a new RemindInfo filled through its setters; getString leaves NULL text
      // columns as null.
      while(_cursor.moveToNext()) {
        final RemindInfo _item;
        _item = new RemindInfo();
        final long _tmpRemindId;
        _tmpRemindId = _cursor.getLong(_cursorIndexOfRemindId);
        _item.setRemindId(_tmpRemindId);
        final String _tmpPuid;
        _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        _item.setPuid(_tmpPuid);
        final int _tmpLooperType;
        _tmpLooperType = _cursor.getInt(_cursorIndexOfLooperType);
        _item.setLooperType(_tmpLooperType);
        final long _tmpRemindTime;
        _tmpRemindTime = _cursor.getLong(_cursorIndexOfRemindTime);
        _item.setRemindTime(_tmpRemindTime);
        final long _tmpHappenTime;
        _tmpHappenTime = _cursor.getLong(_cursorIndexOfHappenTime);
        _item.setHappenTime(_tmpHappenTime);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        final int _tmpRemindType;
        _tmpRemindType = _cursor.getInt(_cursorIndexOfRemindType);
        _item.setRemindType(_tmpRemindType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmpRead);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final String _tmpRepeat;
        _tmpRepeat = _cursor.getString(_cursorIndexOfRepeat);
        _item.setRepeat(_tmpRepeat);
        final int _tmpOpen;
        _tmpOpen = _cursor.getInt(_cursorIndexOfOpen);
        _item.setOpen(_tmpOpen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query frees database resources even when the
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RemindInfo queryRemind(long remindId, String puid) {
    // Looks up one reminder by both remindId and puid; as in the other methods, a null puid can
    // never match.
    final String _sql = "select * from punch_remind where remindId = ? and puid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remindId);
    _argIndex = 2;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRemindId = _cursor.getColumnIndexOrThrow("remindId");
      final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
      final int _cursorIndexOfLooperType = _cursor.getColumnIndexOrThrow("looperType");
      final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
      final int _cursorIndexOfHappenTime = _cursor.getColumnIndexOrThrow("happenTime");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final int _cursorIndexOfRemindType = _cursor.getColumnIndexOrThrow("remindType");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfOpen = _cursor.getColumnIndexOrThrow("open");
      final RemindInfo _result;
      // Only the first row is mapped. With no matching row the method returns null, so callers
      // must check for it.
      if(_cursor.moveToFirst()) {
        _result = new RemindInfo();
        final long _tmpRemindId;
        _tmpRemindId = _cursor.getLong(_cursorIndexOfRemindId);
        _result.setRemindId(_tmpRemindId);
        final String _tmpPuid;
        _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        _result.setPuid(_tmpPuid);
        final int _tmpLooperType;
        _tmpLooperType = _cursor.getInt(_cursorIndexOfLooperType);
        _result.setLooperType(_tmpLooperType);
        final long _tmpRemindTime;
        _tmpRemindTime = _cursor.getLong(_cursorIndexOfRemindTime);
        _result.setRemindTime(_tmpRemindTime);
        final long _tmpHappenTime;
        _tmpHappenTime = _cursor.getLong(_cursorIndexOfHappenTime);
        _result.setHappenTime(_tmpHappenTime);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _result.setOperation(_tmpOperation);
        final int _tmpRemindType;
        _tmpRemindType = _cursor.getInt(_cursorIndexOfRemindType);
        _result.setRemindType(_tmpRemindType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _result.setRead(_tmpRead);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmpPriority);
        final String _tmpRepeat;
        _tmpRepeat = _cursor.getString(_cursorIndexOfRepeat);
        _result.setRepeat(_tmpRepeat);
        final int _tmpOpen;
        _tmpOpen = _cursor.getInt(_cursorIndexOfOpen);
        _result.setOpen(_tmpOpen);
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
