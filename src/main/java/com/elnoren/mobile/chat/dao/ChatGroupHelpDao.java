/*
 * Stores ChatGroupHelp records (id, members, members_size) in the ChatGroupInfo table through a
 * process-wide singleton that inherits databaseHelper and the get and exist cursor helpers from
 * ChatDbDao. Rows are keyed by id alone, with no account column, so every account reads the same
 * rows. saveHelp looks the id up first and then updates or inserts, and each of those writes runs
 * under the instance lock.
 */
package com.elnoren.mobile.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.elnoren.mobile.dao.ChatDbDao;

public class ChatGroupHelpDao extends ChatDbDao {
    private static ChatGroupHelpDao instance;

    public static synchronized ChatGroupHelpDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatGroupHelpDao(context.getApplicationContext());
        }

        return instance;
    }

    private ChatGroupHelpDao(Context context) {
        super(context);
    }

    private String tableName() {
        return "ChatGroupInfo";
    }

    /**
     * Maps one cursor row into a new ChatGroupHelp; members stays the stored string and
     * members_size is read as an int.
     */
    public static final RowMapper<ChatGroupHelp> ROW_MAPPER = new AbstractRowMapper<ChatGroupHelp>() {
        @Override
        public ChatGroupHelp mapRow(Cursor cursor) throws SQLiteException {
            return toChatGroupHelp(cursor);
        }

        public ChatGroupHelp toChatGroupHelp(Cursor cursor) throws SQLiteException {
            ChatGroupHelp help = new ChatGroupHelp();
            help.setId(getString(cursor, "id"));
            help.setMembers(getString(cursor, "members"));
            help.setMembersSize(getInt(cursor, "members_size"));

            return help;
        }
    };

    private ContentValues toContentValues(ChatGroupHelp help) {
        ContentValues contentValues = new ContentValues();

        // id is included, so an update rewrites the key column with the same value it was matched
        // on.
        contentValues.put("id", help.getId());
        contentValues.put("members", help.getMembers());
        contentValues.put("members_size", help.getMembersSize());

        return contentValues;
    }

    private String idSelection() {
        return "id = ?";
    }

    public boolean insertHelp(ChatGroupHelp help) {
        synchronized (this) {
            SQLiteDatabase sqLiteDatabase = databaseHelper.getWriteDatabase();
            ContentValues contentValues = toContentValues(help);
            return sqLiteDatabase.insert(tableName(), null, contentValues) > 0;
        }
    }

    public boolean updateHelp(ChatGroupHelp help) {
        synchronized (this) {
            SQLiteDatabase sqLiteDatabase = databaseHelper.getWriteDatabase();
            ContentValues contentValues = toContentValues(help);
            // Matches on help.getId(); zero affected rows yields false.
            return sqLiteDatabase.update(tableName(), contentValues, idSelection(), new String[] {help.getId()}) > 0;
        }
    }

    public boolean saveHelp(ChatGroupHelp help) {
        // A null or empty id counts as absent, so such a record is inserted rather than updated.
        if (existsById(help.getId())) {
            return updateHelp(help);
        } else {
            return insertHelp(help);
        }
    }

    public boolean existsById(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadDatabase();
        return exist(sqLiteDatabase.query(tableName(), null, idSelection(), new String[] {id}, null, null, null));
    }

    public ChatGroupHelp getById(String id) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadDatabase();
        return get(sqLiteDatabase.query(tableName(), null, idSelection(), new String[] {id}, null, null, null), ROW_MAPPER);
    }

    public boolean deleteById(String id) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWriteDatabase();
        // delete reports the number of rows removed, so false means the id had no row.
        int count = sqLiteDatabase.delete(tableName(), idSelection(), new String[] {id});
        return count > 0;
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = databaseHelper.getWriteDatabase();
            // Empties the whole table and reports true without checking the count.
            db.delete(tableName(), null, null);
            return true;
        }
    }
}
