/*
 * Stores notice drafts in the draft_noticeinfo SQLite table through the database helper inherited
 * from BaseDao, using one process-wide instance obtained from getInstance. count, queryAll,
 * findByUuid, search and deleteAll filter on the puid of the current account, read from
 * AccountManager at each call, so results follow whichever account is signed in. Rows become
 * NoticeInfo objects through the shared mapper, and objects become columns through
 * toContentValues, which lists the same 24 columns the mapper reads. save looks the draft up by
 * uu_id and then updates or inserts it.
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
import com.gartetor.util.StringUtils;

import java.util.List;
import java.util.UUID;

public class DraftNoticeDao extends BaseDao {
    private Context context;
    /**
     * Shared instance, created on the first getInstance call and held in a static field from then
     * on.
     */
    private static DraftNoticeDao instance;

    private DraftNoticeDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot build two
     * instances; later calls return the cached one whatever context they pass.
     */
    public static synchronized DraftNoticeDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, because the static
            // instance outlives any single activity.
            instance = new DraftNoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    public int count() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // count(1) gives one row with the number of drafts that belong to the current account.
        String sql = "select count(1) from draft_noticeinfo where createrPuid =?";
        Cursor cursor = db.rawQuery(sql, new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()});
        int number = 0;
        // moveToNext moves onto that single row; if there is no row, the count stays 0.
        if (cursor != null && cursor.moveToNext()) {
            number = cursor.getInt(0);
        }
        cursor.close();
        return number;
    }

    public List<NoticeInfo> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Newest drafts come first by insertTime, which insert fills in whenever the caller leaves
        // it unset.
        Cursor cursor = db.query("draft_noticeinfo", null, "createrPuid =?", new String[]{puid}, null,
                null, "insertTime desc");
        return query(cursor, mapper);
    }

    public NoticeInfo findByUuid(String uuid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Both uu_id and the current puid must match, so a draft that belongs to another account
        // is not found even when its uuid matches; save treats a null result as no stored draft.
        Cursor cursor = db.query("draft_noticeinfo", null, "uu_id =? and createrPuid =?", new String[]{uuid, puid},
                null, null, null);
        return get(cursor, mapper);
    }

    public List<NoticeInfo> search(String keywords) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // The keyword is wrapped in % so it matches anywhere in the title or the content, for
        // example "exam" matches "Final exam notice"; % or _ typed in keywords act as wildcards
        // too.
        String sqlKey = "%" + keywords + "%";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = db.query("draft_noticeinfo", null, "(title like ? or content like ?) and createrPuid =?",
                new String[]{sqlKey, sqlKey, puid}, null, null, null);
        return query(cursor, mapper);
    }

    public boolean insert(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // A zero or negative time is replaced by the current time in milliseconds, which gives
        // queryAll something to sort on; a positive time set by the caller is kept.
        if (noticeInfo.getInsertTime() <= 0) {
            noticeInfo.setInsertTime(System.currentTimeMillis());
        }
        ContentValues cv = toContentValues(noticeInfo);
        long rowid = db.insert("draft_noticeinfo", null, cv);
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as success.
        return rowid > 0;
    }

    public boolean update(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(noticeInfo);
        // The update is keyed by uu_id alone. If the object has no uu_id, toContentValues gives it a
        // new random one, which no stored row has yet, so no row matches and the result is false.
        int count = db.update("draft_noticeinfo", cv, "uu_id=?",
                new String[]{noticeInfo.getUu_id()});
        return count > 0;
    }

    /**
     * Returns false for null input; otherwise an existing draft of the current account is
     * overwritten and anything else becomes a new row.
     */
    public boolean save(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return false;
        }
        // This lookup is limited to the current account, while update then matches on uu_id alone.
        NoticeInfo exist = findByUuid(noticeInfo.getUu_id());
        if (exist != null) {
            return update(noticeInfo);
        } else {
            return insert(noticeInfo);
        }
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        db.delete("draft_noticeinfo", "createrPuid =?", new String[]{puid});
        // Returns true whether or not any row was removed.
        return true;
    }

    public boolean deleteBySourceType(String sourceType) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Matches on sourceType only, so drafts of every account with that type are removed.
        db.delete("draft_noticeinfo", "sourceType=?", new String[]{sourceType});
        return true;
    }

    public boolean deleteByUuid(String uuid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("draft_noticeinfo", "uu_id=?", new String[]{uuid});
        return true;
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("draft_noticeinfo", "id=?", new String[]{id});
        return true;
    }

    /**
     * Static and shared by every instance; BaseDao's query and get hand it each cursor row, and it
     * reads every column by name through the AbstractRowMapper helpers.
     */
    public static final RowMapper<NoticeInfo> mapper = new AbstractRowMapper<NoticeInfo>() {

        @Override
        public NoticeInfo mapRow(Cursor c) throws SQLiteException {
            return fromCursor(c);
        }

        public NoticeInfo fromCursor(Cursor cursor)
                throws SQLiteException {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setUu_id(getString(cursor, "uu_id"));
            noticeInfo.setId(getInt(cursor, "id"));
            noticeInfo.setLogo(getString(cursor, "logo"));
            noticeInfo.setTitle(getString(cursor, "title"));
            noticeInfo.setContent(getString(cursor, "content"));
            noticeInfo.setImgStr(getString(cursor, "imgs"));
            noticeInfo.setCreaterPuid(getInt(cursor, "createrPuid"));
            noticeInfo.setInsertTime(getLong(cursor, "insertTime"));
            noticeInfo.setCreaterName(getString(cursor, "createrName"));
            noticeInfo.setToNamesStr(getString(cursor, "toNames"));
            noticeInfo.setToclazzs(getString(cursor, "toclazzs"));
            noticeInfo.setAttachment(getString(cursor, "attachment"));
            noticeInfo.setSourceType(getInt(cursor, "sourceType"));
            noticeInfo.setTag(getString(cursor, "tag"));
            noticeInfo.setShareUrl(getString(cursor, "shareUrl"));
            noticeInfo.setReplyStr(getString(cursor, "reply"));
            noticeInfo.setReceiverArrayStr(getString(cursor, "receiverArray"));
            noticeInfo.setToccStr(getString(cursor, "tocc"));
            noticeInfo.setSourceUrl(getString(cursor, "sourceUrl"));
            noticeInfo.setIdCode(getString(cursor, "idCode"));
            noticeInfo.setSelPersonInfo(getString(cursor, "selPersonInfo"));
            noticeInfo.setSelPersonInfoCs(getString(cursor, "selPersonInfoCs"));
            noticeInfo.setType_notice(getString(cursor, "type_notice"));
            noticeInfo.setLetterMode(getString(cursor, "letterMode"));
            return noticeInfo;
        }
    };

    /**
     * Writes every column that the mapper reads, so a draft that is saved and then read back keeps
     * all its fields.
     */
    private ContentValues toContentValues(NoticeInfo nf) {
        ContentValues values = new ContentValues();
        // a draft without a uuid gets a new one
        if (StringUtils.isEmpty(nf.getUu_id()))
            nf.setUu_id(UUID.randomUUID().toString());
        values.put("uu_id", nf.getUu_id());
        // The int id is stored as text, for example 42 becomes "42".
        values.put("id", String.valueOf(nf.getId()));
        values.put("logo", nf.getLogo());
        values.put("title", nf.getTitle());
        values.put("content", nf.getContent());
        values.put("imgs", nf.getImgStr());
        values.put("createrPuid", nf.getCreaterPuid());
        values.put("insertTime", nf.getInsertTime());
        values.put("createrName", nf.getCreaterName());
        values.put("toNames", nf.getToNamesStr());
        values.put("toclazzs", nf.getToclazzs());
        values.put("attachment", nf.getAttachment());
        values.put("sourceType", nf.getSourceType());
        values.put("tag", nf.getTag());
        values.put("shareUrl", nf.getShareUrl());
        values.put("reply", nf.getReplyStr());
        values.put("receiverArray", nf.getReceiverArrayStr());
        values.put("tocc", nf.getToccStr());
        values.put("sourceUrl", nf.getSourceUrl());
        values.put("idCode", nf.getIdCode());
        values.put("selPersonInfo", nf.getSelPersonInfo());
        values.put("selPersonInfoCs", nf.getSelPersonInfoCs());
        values.put("type_notice", nf.getType_notice());
        values.put("letterMode", nf.getLetterMode());
        return values;
    }

}
