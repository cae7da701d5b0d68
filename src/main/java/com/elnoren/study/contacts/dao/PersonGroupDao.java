/*
 * Keeps PersonGroup records in the PersonGroup table, reached through the ContactDbManager
 * obtained in the constructor, with one instance shared through getInstance. Writes turn a group
 * into ContentValues with toContentValues, and reads turn cursor rows back with the static
 * rowMapper, so the two must cover the same columns. save combines getById with update or insert,
 * using the group's id as the key.
 */
package com.elnoren.study.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.dao.ContactDbManager;
import com.elnoren.study.contacts.PersonGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class PersonGroupDao extends BaseDao {

    /**
     * Created lazily by getInstance, whose synchronized lock keeps two threads from building
     * separate instances.
     */
    private static PersonGroupDao instance;

    public static synchronized PersonGroupDao getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton keeps no reference to the
            // caller's own context.
            instance = new PersonGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The contacts database (elnoren_contact.db) that holds this table. */
    private final ContactDbManager contactDatabase;

    private PersonGroupDao(Context context) {
        super(context);
        contactDatabase = ContactDbManager.getContactDbManager(context);
    }

    public List<PersonGroup> getAll() {
        SQLiteDatabase db = contactDatabase.getReadableDatabase();
        // No selection, arguments or ordering are given, so every row comes back in SQLite's
        // default order.
        Cursor cur = db.query(PersonGroupTable.TABLE_NAME, null, null, null, null, null, null);
        return query(cur, rowMapper);
    }

    public PersonGroup getById(int id) {
        SQLiteDatabase db = contactDatabase.getReadableDatabase();
        String sql = PersonGroupTable.COLUMN_ID + "=?";
        Cursor cur = db.query(PersonGroupTable.TABLE_NAME, null, sql, new String[]{id + ""}, null, null, null);
        // save treats a null result here as no row with that id.
        return get(cur, rowMapper);

    }

    public boolean insert(PersonGroup group) {
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        ContentValues cv = toContentValues(group);
        // SQLiteDatabase.insert returns the new row id or -1 on failure, so any positive id gives
        // true. Unlike insertAll, a group with id 0 is not rejected here.
        return db.insert(PersonGroupTable.TABLE_NAME, null, cv) > 0;
    }

    public boolean insertAll(List<PersonGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        db.beginTransaction();
        for (PersonGroup group : groups) {
            // Null entries and groups with id 0 are skipped silently. For example, [null, id 0, id
            // 5] writes one row and still returns true, since individual insert results are
            // ignored.
            if (group == null || group.getId() == 0) {
                continue;
            }
            ContentValues cv = toContentValues(group);
            db.insert(PersonGroupTable.TABLE_NAME, null, cv);
        }
        // Marking success before endTransaction commits all inserts at once; ending without the
        // mark would roll them back.
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    public boolean update(PersonGroup group) {
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        ContentValues cv = toContentValues(group);
        String sql = PersonGroupTable.COLUMN_ID + "=?";
        // Matched on id; returns true when at least one row changed.
        return db.update(PersonGroupTable.TABLE_NAME, cv, sql, new String[]{group.getId() + ""}) > 0;
    }

    public boolean save(PersonGroup group) {
        if (group == null) {
            return false;
        }
        // An existing row with the same id decides between update and insert, so callers can save
        // without knowing whether the group is stored.
        PersonGroup exit = getById(group.getId());
        if (exit != null) {
            return update(group);
        } else {
            return insert(group);
        }
    }

    public boolean deleteAll() {
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        db.delete(PersonGroupTable.TABLE_NAME, null, null);
        return true;
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        String sql = PersonGroupTable.COLUMN_ID + "=?";
        // Takes the id as a String, unlike getById, and returns true even when no row matched.
        db.delete(PersonGroupTable.TABLE_NAME, sql, new String[]{id});
        return true;
    }

    private ContentValues toContentValues(PersonGroup group) {
        ContentValues cv = new ContentValues();
        cv.put(PersonGroupTable.COLUMN_ID, group.getId());
        cv.put(PersonGroupTable.COLUMN_NAME, group.getName());
        cv.put(PersonGroupTable.COLUMN_CNT, group.getCnt());
        cv.put(PersonGroupTable.COLUMN_NORDER, group.getNorder());
        cv.put(PersonGroupTable.COLUMN_INSERT_TIME, group.getInserttime());
        cv.put(PersonGroupTable.COLUMN_UPDATE_TIME, group.getUpdatetime());
        return cv;
    }

    /**
     * Shared, stateless mapper that reads the columns toContentValues writes by name. The two time
     * columns come back as long, and id, cnt and norder as int.
     */
    public static final RowMapper<PersonGroup> rowMapper = new AbstractRowMapper<PersonGroup>() {

        @Override
        public PersonGroup mapRow(Cursor cursor) throws SQLiteException {
            return toPersonGroup(cursor);
        }

        public PersonGroup toPersonGroup(Cursor cursor) throws SQLiteException {
            PersonGroup target = new PersonGroup();
            target.setId(getInt(cursor, PersonGroupTable.COLUMN_ID));
            target.setName(getString(cursor, PersonGroupTable.COLUMN_NAME));
            target.setCnt(getInt(cursor, PersonGroupTable.COLUMN_CNT));
            target.setNorder(getInt(cursor, PersonGroupTable.COLUMN_NORDER));
            target.setInserttime(getLong(cursor, PersonGroupTable.COLUMN_INSERT_TIME));
            target.setUpdatetime(getLong(cursor, PersonGroupTable.COLUMN_UPDATE_TIME));
            return target;
        }

    };
}
