/*
 * Stores notices in the noticeinfo table through the same BaseDao helper, using one process-wide
 * instance. Rows are keyed by the numeric id: findById, update, save and deleteById match on id,
 * bound as its decimal string. count and search are limited to the current account's puid;
 * queryAll, findById and the deletes are not. The send_sign column splits rows into the groups
 * that deleteUnsent (0) and deleteSent (1) remove, and the mapper and toContentValues cover the
 * same 21 columns.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 通知
 */
public class NoticeDao extends BaseDao {
    private Context context;
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static NoticeDao instance;

    private NoticeDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so that a race on the first call cannot create two instances; the application
     * context is stored because the instance is static.
     */
    public static synchronized NoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    public int count() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Counts only the current account's notices, while queryAll returns the rows of every
        // account.
        String sql = "select count(1) from noticeinfo where createrPuid =?";
        Cursor cursor = db.rawQuery(sql, new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()});
        int number = 0;
        if (cursor != null && cursor.moveToNext()) {
            number = cursor.getInt(0);
        }
        cursor.close();
        return number;
    }

    public List<NoticeInfo> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // No where clause: every row is returned, newest insertTime first.
        Cursor cursor = db.query("noticeinfo", null, null, null, null,
                null, "insertTime desc");
        return query(cursor, mapper);
    }

    public NoticeInfo findById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Matches on id alone, so a notice of any account with that id is found.
        Cursor cursor = db.query("noticeinfo", null, "id =?", new String[]{id}, null,
                null, null);
        return get(cursor, mapper);
    }

    public List<NoticeInfo> search(String keywords) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Wraps the keyword in % so it matches anywhere in the title or the content; the results
        // are limited to the current account.
        String sqlKey = "%" + keywords + "%";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = db.query("noticeinfo", null, "(title like ? or content like ?) and createrPuid =?",
                new String[]{sqlKey, sqlKey, puid}, null, null, null);
        return query(cursor, mapper);
    }

    public boolean insert(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // An unset (zero or negative) insertTime becomes the current time in milliseconds; a
        // positive value is kept.
        if (noticeInfo.getInsertTime() <= 0) {
            noticeInfo.setInsertTime(System.currentTimeMillis());
        }
        ContentValues cv = toContentValues(noticeInfo);
        long rowid = db.insert("noticeinfo", null, cv);
        return rowid > 0;
    }

    public boolean update(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(noticeInfo);
        // The id is turned into text, for example 7 becomes "7", matching the text form that
        // toContentValues stores in the id column.
        int count = db.update("noticeinfo", cv, "id=?",
                new String[]{noticeInfo.getId() + ""});
        return count > 0;
    }

    public boolean save(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return false;
        }
        // The lookup uses the object's id as text, so a notice whose id is still 0 matches a
        // stored row with id "0" if one exists.
        NoticeInfo exist = findById(noticeInfo.getId() + "");
        if (exist != null) {
            return update(noticeInfo);
        } else {
            return insert(noticeInfo);
        }
    }

    public boolean deleteUnsent() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Removes rows with send_sign 0 from all accounts and always returns true.
        db.delete("noticeinfo", "send_sign =?", new String[]{"0"});
        return true;
    }


    /**
     * 删除 send_sign=1 的通知
     */
    public boolean deleteSent() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Like deleteUnsent, this matches on send_sign alone, not on the account.
        db.delete("noticeinfo", "send_sign =?", new String[]{"1"});
        return true;
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("noticeinfo", "id=?", new String[]{id});
        return true;
    }

    /**
     * Static row mapper shared by query and get; it reads each column by name, including
     * send_sign, count_all, count_read and isread, which drafts do not have.
     */
    public static final RowMapper<NoticeInfo> mapper = new AbstractRowMapper<NoticeInfo>() {

        @Override
        public NoticeInfo mapRow(Cursor c) throws SQLiteException {
            return fromCursor(c);
        }

        public NoticeInfo fromCursor(Cursor cursor)
                throws SQLiteException {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setId(getInt(cursor, "id"));
            noticeInfo.setTitle(getString(cursor, "title"));
            noticeInfo.setContent(getString(cursor, "content"));
            noticeInfo.setImgStr(getString(cursor, "imgs"));
            noticeInfo.setCreaterPuid(getInt(cursor, "createrPuid"));
            noticeInfo.setInsertTime(getLong(cursor, "insertTime"));
            noticeInfo.setCreaterName(getString(cursor, "createrName"));
            noticeInfo.setToNamesStr(getString(cursor, "toNames"));
            noticeInfo.setAttachment(getString(cursor, "attachment"));
            noticeInfo.setSourceType(getInt(cursor, "sourceType"));
            noticeInfo.setTag(getString(cursor, "tag"));
            noticeInfo.setReplyStr(getString(cursor, "reply"));
            noticeInfo.setIdCode(getString(cursor, "idCode"));
            noticeInfo.setSend_sign(getInt(cursor, "send_sign"));
            noticeInfo.setCount_all(getInt(cursor, "count_all"));
            noticeInfo.setCount_read(getInt(cursor, "count_read"));
            noticeInfo.setLogo(getString(cursor, "logo"));
            noticeInfo.setIsread(getInt(cursor, "isread"));
            noticeInfo.setLetterMode(getString(cursor, "letterMode"));
            noticeInfo.setReceiverArrayStr(getString(cursor, "receiverArray"));
            noticeInfo.setToccStr(getString(cursor, "tocc"));
            return noticeInfo;
        }
    };

    /**
     * Unlike the draft version, no uuid is generated here; rows are identified only by the id
     * written below.
     */
    private ContentValues toContentValues(NoticeInfo nf) {
        ContentValues values = new ContentValues();
        values.put("id", String.valueOf(nf.getId()));
        values.put("title", nf.getTitle());
        values.put("content", nf.getContent());
        values.put("imgs", nf.getImgStr());
        values.put("createrPuid", nf.getCreaterPuid());
        values.put("insertTime", nf.getInsertTime());
        values.put("createrName", nf.getCreaterName());
        values.put("toNames", nf.getToNamesStr());
        values.put("attachment", nf.getAttachment());
        values.put("sourceType", nf.getSourceType());
        values.put("tag", nf.getTag());
        values.put("reply", nf.getReplyStr());
        values.put("idCode", nf.getIdCode());
        values.put("send_sign", nf.getSend_sign());
        values.put("count_all", nf.getCount_all());
        values.put("count_read", nf.getCount_read());
        values.put("logo", nf.getLogo());
        values.put("isread", nf.getIsread());
        values.put("letterMode", nf.getLetterMode());
        values.put("receiverArray", nf.getReceiverArrayStr());
        values.put("tocc", nf.getToccStr());
        return values;
    }

}
