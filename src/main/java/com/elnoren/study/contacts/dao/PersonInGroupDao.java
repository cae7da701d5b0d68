/*
 * Stores contacts per group in the PersonInGroup table, where one person can have a row for each
 * gid. getByGroupFlag and deleteByGroupFlag treat gid 0 as ungrouped and any other gid as grouped.
 * getByUidAndGid, insert and update go through ContactPersonCache, while insertAll and every
 * delete touch only the table. replaceNonGroup and replaceGroup call deleteByGroupFlag and then
 * insertAll, both synchronized on the instance shared through getInstance. Writes and reads
 * convert through toContentValues and rowMapper, which must keep the same column set.
 */
package com.elnoren.study.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.dao.ContactDbManager;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PersonInGroupDao extends BaseDao {

    private static final String TAG = "SqlitePersonInGroupDao";

    /**
     * Built lazily by the synchronized getInstance from the application context, so a single
     * instance, and one lock for the synchronized methods, is shared.
     */
    private static PersonInGroupDao instance;

    public static synchronized PersonInGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new PersonInGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The contacts database (elnoren_contact.db) that holds this table. */
    private final ContactDbManager contactDatabase;

    private PersonInGroupDao(Context context) {
        super(context);
        contactDatabase = ContactDbManager.getContactDbManager(context);
    }

    public List<ContactPersonInfo> getByGroupFlag(boolean isNonGroup) {
        SQLiteDatabase db = contactDatabase.getReadableDatabase();
        String sql = PersonInGroupTable.COLUMN_GID +
                (isNonGroup ? " = 0 " : " != 0 ");
        Cursor cur = db.query(PersonInGroupTable.TABLE_NAME, null, sql, null, null, null, null);
        return query(cur, rowMapper);
    }

    /**
     * Checks ContactPersonCache first, keyed by uid only; a cached person is returned only if
     * their gid matches the one asked for. Otherwise the table is queried by uid and gid
     * together; the result is then cached, including a null when nothing matched.
     */
    public ContactPersonInfo getByUidAndGid(String uid, int gid) {

        ContactPersonInfo personInfo = ContactPersonCache.getInstance().getPerson(uid);
        // For example, if the cache holds the uid with gid 0 and gid 3 is asked for, the table is
        // queried for that uid with gid 3 and that query's result is put into the cache.
        if (personInfo == null || personInfo.getGid() != gid) {
            SQLiteDatabase db = contactDatabase.getReadableDatabase();
            String sql = PersonInGroupTable.COLUMN_UID + "=? and " +
                    PersonInGroupTable.COLUMN_GID + "=?";
            Cursor cur = db.query(PersonInGroupTable.TABLE_NAME, null, sql, new String[]{uid, gid + ""}, null,
                    null, null);
            personInfo = get(cur, rowMapper);
            ContactPersonCache.getInstance().put(personInfo);
        }
        return personInfo;

    }

    public boolean insert(ContactPersonInfo info) {
        // The cache is updated before the write, so it holds info even when the insert fails and
        // false is returned.
        ContactPersonCache.getInstance().put(info);
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        ContentValues cv = toContentValues(info);
        return db.insert(PersonInGroupTable.TABLE_NAME, null, cv) > 0;
    }

    /**
     * Synchronized on the instance, as deleteByGroupFlag is. Unlike insert, it does not update
     * ContactPersonCache.
     */
    public synchronized boolean insertAll(List<ContactPersonInfo> personList) {
        if (personList == null || personList.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        db.beginTransaction();
        for (ContactPersonInfo info : personList) {
            // Null entries and entries with a null or empty uid are skipped. Once the list is
            // non-empty the result is true, whatever the individual inserts returned.
            if (info == null || TextUtils.isEmpty(info.getUid())) {
                continue;
            }
            ContentValues cv = toContentValues(info);
            db.insert(PersonInGroupTable.TABLE_NAME, null, cv);
        }
        // Setting success before endTransaction commits every insert together.
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * The flag passed is true, so this deletes ungrouped rows (gid 0) before inserting; the two
     * calls are separate locks and transactions.
     */
    public boolean replaceNonGroup(List<ContactPersonInfo> personInfoList) {
        deleteByGroupFlag(true);
        // A null or empty list still clears the ungrouped rows first and then returns false from
        // insertAll.
        return insertAll(personInfoList);
    }

    /**
     * Passing false deletes rows with a nonzero gid before the list is inserted.
     */
    public boolean replaceGroup(List<ContactPersonInfo> personInfoList) {
        deleteByGroupFlag(false);
        // As with replaceNonGroup, the grouped rows are already deleted by the time an empty list
        // makes insertAll return false.
        return insertAll(personInfoList);
    }

    /**
     * Matches by uid and gid, so only this person's row in this group is overwritten.
     */
    public boolean update(ContactPersonInfo info) {
        // The cache is written first, so it reflects info even if no row matched.
        ContactPersonCache.getInstance().put(info);
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        ContentValues cv = toContentValues(info);
        String sql = PersonInGroupTable.COLUMN_UID + "=? and " + PersonInGroupTable.COLUMN_GID + "=?";
        // Returns true only if at least one row with this uid and gid changed.
        return db.update(PersonInGroupTable.TABLE_NAME, cv, sql, new String[]{info.getUid(), info.getGid() + ""}) > 0;
    }

    public boolean save(ContactPersonInfo info) {
        if (info == null) {
            return false;
        }
        // getByUidAndGid can answer from the cache without a table row existing, so an update that
        // changes nothing falls back to insert. This covers a person who was cached by insert or
        // update but is missing from the table.
        ContactPersonInfo exit = getByUidAndGid(info.getUid(), info.getGid());
        if (exit != null) {
            return update(info) || insert(info);
        } else {
            return insert(info);
        }
    }

    public boolean deleteByInfo(ContactPersonInfo info) {
        if (info == null) {
            return false;
        }
        // gid is converted to its decimal string, so 7 becomes "7", to match the String parameter
        // of deleteByUidPuidGid.
        return deleteByUidPuidGid(info.getUid(), info.getPuid(), info.getGid() + "");
    }

    /**
     * A null or empty uid or puid drops its condition and widens the delete. For example, uid
     * "u1", puid "" and gid "2" give "uid=? and gid=? " with args ["u1", "2"], and with both empty
     * every row with that gid is deleted. The cache is left as is, and the result is true only
     * when a row was removed.
     */
    public boolean deleteByUidPuidGid(String uid, String puid, String gid) {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();

        if (!TextUtils.isEmpty(puid)) {
            sql.append(PersonInGroupTable.COLUMN_PUID).append("=? and ");
            args.add(puid);
        }

        if (!TextUtils.isEmpty(uid)) {
            sql.append(PersonInGroupTable.COLUMN_UID).append("=? and ");
            args.add(uid);
        }

        // The gid condition is always present and always last, so each "and" appended above has a
        // clause after it.
        sql.append(PersonInGroupTable.COLUMN_GID).append("=? ");
        args.add(gid);

        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        int count = db.delete(PersonInGroupTable.TABLE_NAME, sql.toString(), args.toArray(new String[]{}));
        return count > 0;
    }

    public boolean deleteAll() {
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        // Every row is removed, and true is returned whatever the count.
        db.delete(PersonInGroupTable.TABLE_NAME, null, null);
        return true;
    }

    /**
     * Shares the instance lock with insertAll and returns true even when no row matched.
     */
    public synchronized boolean deleteByGroupFlag(boolean isNonGroup) {
        SQLiteDatabase db = contactDatabase.getWritableDatabase();
        if (isNonGroup) {
            String sql = PersonInGroupTable.COLUMN_GID + "=0";
            db.delete(PersonInGroupTable.TABLE_NAME, sql, null);
        } else {
            String sql = PersonInGroupTable.COLUMN_GID + "!=0";
            db.delete(PersonInGroupTable.TABLE_NAME, sql, null);
        }
        return true;
    }

    private ContentValues toContentValues(ContactPersonInfo info) {
        ContentValues cv = new ContentValues();
        // Writes 26 values, one per PersonInGroupTable column. The table has no dept_id column,
        // unlike ContactPersonInfoTable, and gid and eachother are the two columns
        // ContactPersonInfoTable lacks.
        cv.put(PersonInGroupTable.COLUMN_ID, info.getId());
        cv.put(PersonInGroupTable.COLUMN_UID, info.getUid());
        cv.put(PersonInGroupTable.COLUMN_PUID, info.getPuid());
        cv.put(PersonInGroupTable.COLUMN_FID, info.getFid());
        cv.put(PersonInGroupTable.COLUMN_DXFID, info.getDxfid());
        cv.put(PersonInGroupTable.COLUMN_PPFID, info.getPpfid());
        cv.put(PersonInGroupTable.COLUMN_NAME, info.getName());
        cv.put(PersonInGroupTable.COLUMN_NICK, info.getNick());
        cv.put(PersonInGroupTable.COLUMN_CATA, info.getCata());
        cv.put(PersonInGroupTable.COLUMN_PHONE, info.getPhone());
        cv.put(PersonInGroupTable.COLUMN_EMAIL, info.getEmail());
        cv.put(PersonInGroupTable.COLUMN_FULLPINYIN, info.getFullpinyin());
        cv.put(PersonInGroupTable.COLUMN_SIMPLEPINYIN, info.getSimplepinyin());
        cv.put(PersonInGroupTable.COLUMN_DEPT, info.getDept());
        cv.put(PersonInGroupTable.COLUMN_RIGHTS, info.getRights());
        cv.put(PersonInGroupTable.COLUMN_PIC, info.getPic());
        cv.put(PersonInGroupTable.COLUMN_TYPE, info.getType());
        cv.put(PersonInGroupTable.COLUMN_SEX, info.getSex());
        cv.put(PersonInGroupTable.COLUMN_STATUS, info.getStatus());
        cv.put(PersonInGroupTable.COLUMN_SCHOOLNAME, info.getSchoolname());
        cv.put(PersonInGroupTable.COLUMN_TOPSIGN, info.getTopsign());
        cv.put(PersonInGroupTable.COLUMN_INSERT_TIME, info.getInsertTime());
        cv.put(PersonInGroupTable.COLUMN_ATTENTION_TIME, info.getAttentionTime());
        cv.put(PersonInGroupTable.COLUMN_ALIAS, info.getAlias());
        cv.put(PersonInGroupTable.COLUMN_GID, info.getGid());
        cv.put(PersonInGroupTable.COLUMN_EACHOTHER, info.getEachother());
        return cv;
    }


    /**
     * Shared, stateless mapper that reads back the columns toContentValues writes. id, cata, type,
     * sex, status, topsign, gid and eachother come back as int, the two times as long, and the
     * rest as strings.
     */
    public static final RowMapper<ContactPersonInfo> rowMapper = new AbstractRowMapper<ContactPersonInfo>() {

        @Override
        public ContactPersonInfo mapRow(Cursor cursor) throws SQLiteException {
            return toContactPersonInfo(cursor);
        }

        public ContactPersonInfo toContactPersonInfo(Cursor cursor) throws SQLiteException {
            ContactPersonInfo target = new ContactPersonInfo();
            target.setId(getInt(cursor, PersonInGroupTable.COLUMN_ID));
            target.setUid(getString(cursor, PersonInGroupTable.COLUMN_UID));
            target.setPuid(getString(cursor, PersonInGroupTable.COLUMN_PUID));
            target.setFid(getString(cursor, PersonInGroupTable.COLUMN_FID));
            target.setDxfid(getString(cursor, PersonInGroupTable.COLUMN_DXFID));
            target.setPpfid(getString(cursor, PersonInGroupTable.COLUMN_PPFID));
            target.setName(getString(cursor, PersonInGroupTable.COLUMN_NAME));
            target.setNick(getString(cursor, PersonInGroupTable.COLUMN_NICK));
            target.setCata(getInt(cursor, PersonInGroupTable.COLUMN_CATA));
            target.setPhone(getString(cursor, PersonInGroupTable.COLUMN_PHONE));
            target.setEmail(getString(cursor, PersonInGroupTable.COLUMN_EMAIL));
            target.setFullpinyin(getString(cursor, PersonInGroupTable.COLUMN_FULLPINYIN));
            target.setSimplepinyin(getString(cursor, PersonInGroupTable.COLUMN_SIMPLEPINYIN));
            target.setDept(getString(cursor, PersonInGroupTable.COLUMN_DEPT));
            target.setRights(getString(cursor, PersonInGroupTable.COLUMN_RIGHTS));
            target.setPic(getString(cursor, PersonInGroupTable.COLUMN_PIC));
            target.setType(getInt(cursor, PersonInGroupTable.COLUMN_TYPE));
            target.setSex(getInt(cursor, PersonInGroupTable.COLUMN_SEX));
            target.setStatus(getInt(cursor, PersonInGroupTable.COLUMN_STATUS));
            target.setSchoolname(getString(cursor, PersonInGroupTable.COLUMN_SCHOOLNAME));
            target.setTopsign(getInt(cursor, PersonInGroupTable.COLUMN_TOPSIGN));
            target.setInsertTime(getLong(cursor, PersonInGroupTable.COLUMN_INSERT_TIME));
            target.setAttentionTime(getLong(cursor, PersonInGroupTable.COLUMN_ATTENTION_TIME));
            target.setAlias(getString(cursor, PersonInGroupTable.COLUMN_ALIAS));
            target.setGid(getInt(cursor, PersonInGroupTable.COLUMN_GID));
            target.setEachother(getInt(cursor, PersonInGroupTable.COLUMN_EACHOTHER));
            return target;
        }

    };
}
