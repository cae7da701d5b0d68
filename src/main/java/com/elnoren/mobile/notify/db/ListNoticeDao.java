/*
 * Reads and writes notice rows in list_noticeinfo for whichever account AccountManager reports as
 * current, through one shared instance obtained from getInstance. Every query, update and delete
 * adds a puid condition bound to that account, and toContentValues stamps the same puid on each
 * written row, so rows of different accounts can share the table without mixing. The send_sign
 * column splits rows into sent (0) and received (1). The paged loaders return up to 20 rows by
 * descending id and take the last id seen as the cursor for the next page. Cursors become
 * NoticeInfo objects through noticeMapper and the BaseDao query, get and exist helpers.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class ListNoticeDao extends BaseDao {

    private Context context;
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static ListNoticeDao instance;

    /**
     * Rebuilds a NoticeInfo from a row by column name, covering every list_noticeinfo column
     * except puid, so the owning account is never copied back into the object. A column added to
     * the table must also be read here and written in toContentValues for it to round-trip.
     */
    public static final RowMapper<NoticeInfo> noticeMapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            return toNoticeInfo(cursor);
        }

        public NoticeInfo toNoticeInfo(Cursor cursor) throws SQLiteException {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setId(getInt(cursor, ListNoticeTable.COL_ID));
            noticeInfo.setLogo(getString(cursor, ListNoticeTable.COL_LOGO));
            noticeInfo.setTitle(getString(cursor, ListNoticeTable.COL_TITLE));
            noticeInfo.setContent(getString(cursor, ListNoticeTable.COL_CONTENT));
            noticeInfo.setCreaterPuid(getInt(cursor, ListNoticeTable.COL_CREATER_PUID));
            noticeInfo.setInsertTime(getLong(cursor, ListNoticeTable.COL_INSERT_TIME));
            noticeInfo.setCreaterName(getString(cursor, ListNoticeTable.COL_CREATER_NAME));
            noticeInfo.setToNamesStr(getString(cursor, ListNoticeTable.COL_TO_NAMES));
            noticeInfo.setSourceType(getInt(cursor, ListNoticeTable.COL_SOURCE_TYPE));
            noticeInfo.setIdCode(getString(cursor, ListNoticeTable.COL_ID_CODE));
            noticeInfo.setSend_sign(getInt(cursor, ListNoticeTable.COL_SEND_SIGN));
            noticeInfo.setTop(getInt(cursor, ListNoticeTable.COL_TOP));
            noticeInfo.setCount_all(getInt(cursor, ListNoticeTable.COL_COUNT_ALL));
            noticeInfo.setCount_read(getInt(cursor, ListNoticeTable.COL_COUNT_READ));
            noticeInfo.setIsread(getInt(cursor, ListNoticeTable.COL_IS_READ));
            noticeInfo.setFolderId(getInt(cursor, ListNoticeTable.COL_FOLDER_ID));
            noticeInfo.setLetterMode(getString(cursor, ListNoticeTable.COL_LETTER_MODE));
            noticeInfo.setReceiverArrayStr(getString(cursor, ListNoticeTable.COL_RECEIVER_ARRAY));
            noticeInfo.setToccStr(getString(cursor, ListNoticeTable.COL_TOCC));
            return noticeInfo;
        }
    };

    /**
     * Private so that instances come only from getInstance.
     */
    private ListNoticeDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances. The
     * application context is kept rather than the caller's, so the shared instance does not hold
     * on to an Activity or other short-lived context passed in.
     */
    public static synchronized ListNoticeDao getInstance(Context context) {
        if (null == instance) {
            instance = new ListNoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 统计本人创建的通知数量
     */
    public int countCreatedNotices() {
        int itemCount = 0;
        SQLiteDatabase db = dbHelper.getReadableDb();

        // Both placeholders take the current puid: a row must be stored under this account and
        // also name it as creator, so received notices written by someone else are not counted.
        String sql = "select count(1) from " + ListNoticeTable.TABLE_NAME + " where "
                + ListNoticeTable.COL_CREATER_PUID + " =? and " + ListNoticeTable.COL_PUID + " =?";
        // getCurrentAccount is read on each call, so the result follows whichever account is
        // current when the method runs; the same holds for every method below.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] selectionArgs = new String[]{puid, puid};
        // db is declared as SQLiteDatabase, so any non-null db takes the NBSSQLiteInstrumentation
        // branch, which is handed the same arguments; every database call below follows this
        // pattern.
        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, selectionArgs) :
                NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        // An aggregate without grouping yields exactly one row, so column 0 holds the total;
        // itemCount stays 0 only if no row comes back.
        if (cursor != null && cursor.moveToNext()) {
            itemCount = cursor.getInt(0);

        }
        cursor.close();
        return itemCount;
    }

    /**
     * 加载本人创建的通知
     */
    public List<NoticeInfo> loadSentNotices(String id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = null;
        // A null or empty id asks for the first page; otherwise id is the smallest id already
        // shown and only rows below it are read. For example, with ids 45 down to 1, the first
        // call returns 45 to 26 and passing "26" returns 25 to 6.
        if (TextUtils.isEmpty(id)) {
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =?";
            // Send_sign 0 selects sent rows.
            String[] selectionArgs = new String[]{"0", puid};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            // Offset 0 and at most 20 rows; later pages come from the id bound below rather than
            // from a growing offset.
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        } else {
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =? and " + ListNoticeTable.COL_ID + " <?";
            String[] selectionArgs = new String[]{"0", puid, id};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        }
        // query is inherited from BaseDao and maps each cursor row with noticeMapper.
        return query(cursor, noticeMapper);
    }

    /**
     * 根据sourceType加载本人创建的通知
     */
    public List<NoticeInfo> loadSentBySourceType(String id, int sourceType) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = null;
        if (TextUtils.isEmpty(id)) {
            // Same paging as loadSentNotices, narrowed to one sourceType. The int is turned into
            // its decimal text (3 becomes "3") because every selection argument is a string.
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_SOURCE_TYPE + " =? and " + ListNoticeTable.COL_PUID + " =?";
            String[] selectionArgs = new String[]{"0", sourceType + "", puid};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        } else {
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_SOURCE_TYPE + " =? and " + ListNoticeTable.COL_PUID + " =? and " + ListNoticeTable.COL_ID + " <?";
            String[] selectionArgs = new String[]{"0", sourceType + "", puid, id};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        }

        return query(cursor, noticeMapper);
    }

    /**
     * 根据isread加载通知
     */
    public List<NoticeInfo> loadByReadState(String id, int isread) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = null;
        if (TextUtils.isEmpty(id)) {
            // Filters sent rows (send_sign 0) by the isread value, bound as text like sourceType
            // above; received rows are never returned here.
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_IS_READ + " =? and " + ListNoticeTable.COL_PUID + " =?";
            String[] selectionArgs = new String[]{"0", isread + "", puid};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        } else {
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_IS_READ + " =? and " + ListNoticeTable.COL_PUID + " =? and " + ListNoticeTable.COL_ID + " <?";
            String[] selectionArgs = new String[]{"0", isread + "", puid, id};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        }
        return query(cursor, noticeMapper);
    }

    /**
     * 加载指定文件夹下的通知
     */
    public List<NoticeInfo> loadByFolder(String id, int folderId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = null;
        if (TextUtils.isEmpty(id)) {
            // The first page puts rows with a larger top value ahead of the rest, then orders by
            // newest id.
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_FOLDER_ID + " =? and " + ListNoticeTable.COL_PUID + " =?";
            String[] selectionArgs = new String[]{"0", folderId + "", puid};
            String sortOrder = ListNoticeTable.COL_TOP + " desc, " + ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        } else {
            // Later pages require top to be 0 and sort by id alone, so pinned rows appear only on
            // the first page and the id cursor walks through unpinned rows only. For example, a
            // pinned id 90 shown first is not repeated when paging below id 30.
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_FOLDER_ID + " =? and " + ListNoticeTable.COL_PUID + " =? and " + ListNoticeTable.COL_TOP + " =? and " + ListNoticeTable.COL_ID + " <?";
            String[] selectionArgs = new String[]{"0", folderId + "", puid, "0", id};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        }
        return query(cursor, noticeMapper);
    }

    /**
     * 加载接收的通知
     */
    public List<NoticeInfo> loadReceivedNotices(String id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = null;
        if (TextUtils.isEmpty(id)) {
            // Received rows (send_sign 1) get the same pinned-first first page and unpinned-only
            // later pages as loadByFolder, without the folder filter.
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =?";
            String[] selectionArgs = new String[]{"1", puid};
            String sortOrder = ListNoticeTable.COL_TOP + " desc, " + ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        } else {
            String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =? and " + ListNoticeTable.COL_TOP + " =? and " + ListNoticeTable.COL_ID + " <?";
            String[] selectionArgs = new String[]{"1", puid, "0", id};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        }
        return query(cursor, noticeMapper);
    }

    /**
     * 加载本人已发送通知
     */
    public List<NoticeInfo> listSentNotices() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Unlike the loaders above there is no limit and no sort order, so every sent row of the
        // account comes back in whatever order SQLite returns.
        String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =?";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] selectionArgs = new String[]{"0", puid};

        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null) : NBSSQLiteInstrumentation.query(
                db, ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null);
        return query(cursor, noticeMapper);
    }

    /**
     * 加载接收的通知
     */
    public List<NoticeInfo> listReceivedNotices() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Counterpart of listSentNotices for received rows (send_sign 1): unpaged and unordered.
        String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =?";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] selectionArgs = new String[]{"1", puid};

        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null) : NBSSQLiteInstrumentation.query(
                db, ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null);
        return query(cursor, noticeMapper);
    }

    /**
     * 根据id加载通知
     */
    public NoticeInfo getNoticeById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // id is bound as a string and matched together with the current puid, so a notice stored
        // under another account is not found.
        String selection = ListNoticeTable.COL_ID + " =? and " + ListNoticeTable.COL_PUID + " =?";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] selectionArgs = new String[]{id, puid};
        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null) : NBSSQLiteInstrumentation.query(
                db, ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null);
        // get comes from BaseDao and maps the cursor with noticeMapper.
        return get(cursor, noticeMapper);
    }

    /**
     * 根据关键字从标题和内容模糊搜索已发送或已接收的通知
     *
     * @param key      关键字
     * @param send_sign 0:已发送 / 1:已接收
     * @param id       起始通知id
     */
    public List<NoticeInfo> searchNotices(String key, String send_sign, String id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The key is wrapped for a contains match, so "exam" becomes "%exam%". A null key turns
        // into the text "null", and any % or _ inside the key also acts as a wildcard because no
        // escape clause is given.
        String keyLike = "%" + key + "%";
        Cursor cursor = null;
        if (TextUtils.isEmpty(id)) {
            // The parentheses keep the or limited to title and content. Without them, the
            // send_sign and puid conditions would bind only to the content match, and titles from
            // other accounts would match.
            String selection = "(" + ListNoticeTable.COL_TITLE + " like ? or " + ListNoticeTable.COL_CONTENT + " like ?) and " + ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =?";
            String[] selectionArgs = new String[]{keyLike, keyLike, send_sign, puid};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        } else {
            // Later pages add the same id cursor as the other loaders.
            String selection = "(" + ListNoticeTable.COL_TITLE + " like ? or " + ListNoticeTable.COL_CONTENT + " like ?) and " + ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =? and " + ListNoticeTable.COL_ID + " <?";
            String[] selectionArgs = new String[]{keyLike, keyLike, send_sign, puid, id};
            String sortOrder = ListNoticeTable.COL_ID + " desc ";
            String limit = "0,20";
            cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit) : NBSSQLiteInstrumentation.query(
                    db, ListNoticeTable.TABLE_NAME, null, selection,
                    selectionArgs, null, null, sortOrder, limit);
        }

        return query(cursor, noticeMapper);
    }

    /**
     * 判断指定id通知是否存在
     */
    public boolean hasNotice(int id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Matches on id and puid, so the same notice id saved under two accounts counts as two
        // separate rows; saveNotice relies on this to choose between update and insert.
        String selection = ListNoticeTable.COL_ID + " =? and " + ListNoticeTable.COL_PUID + " =?";
        String[] selectionArgs = new String[]{id + "", puid};
        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null) : NBSSQLiteInstrumentation.query(
                db, ListNoticeTable.TABLE_NAME, null, selection,
                selectionArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * 插入一条新通知
     */
    public boolean insertNotice(NoticeInfo noticeinfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // toContentValues adds the current puid, so the row is stored under the account that is
        // active at this moment.
        ContentValues cv = toContentValues(noticeinfo);
        // insert returns the new row id, or -1 on failure, so any positive id counts as success.
        return (!(db instanceof SQLiteDatabase) ? db.insert(ListNoticeTable.TABLE_NAME, null, cv) : NBSSQLiteInstrumentation.insert(db, ListNoticeTable.TABLE_NAME, null, cv)) > 0;
    }

    /**
     * 批量保存通知（调用{@link #saveNotice(NoticeInfo)}）
     */
    public boolean saveNotices(List<NoticeInfo> noticeList) {
        // A null or empty list returns false without touching the database.
        if (noticeList == null || noticeList.isEmpty()) {
            return false;
        }

        // Each notice is checked and written on its own through saveNotice, and no transaction is
        // opened here. Each result is ignored, so true only means the list was non-empty.
        for (NoticeInfo noticeinfo : noticeList) {
            saveNotice(noticeinfo);
        }
        return true;
    }

    /**
     * 更新通知
     */
    public boolean updateNotice(NoticeInfo noticeinfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Every column is rewritten from the current state of the object, including puid taken
        // from the current account.
        ContentValues cv = toContentValues(noticeinfo);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String selection = ListNoticeTable.COL_ID + " =? and " + ListNoticeTable.COL_PUID + " =?";
        // The row is located by the notice's own id and the current puid. update returns the
        // number of rows changed, so 0 gives false.
        String[] selectionArgs = new String[]{noticeinfo.getId() + "", puid};
        return (!(db instanceof SQLiteDatabase) ? db.update(ListNoticeTable.TABLE_NAME, cv, selection, selectionArgs) : NBSSQLiteInstrumentation.update(db, ListNoticeTable.TABLE_NAME, cv, selection, selectionArgs)) > 0;
    }

    /**
     * 插入或者更新通知
     */
    public boolean saveNotice(NoticeInfo noticeinfo) {
        // A null notice returns false before any query runs.
        if (noticeinfo == null) {
            return false;
        }
        // Check then write: hasNotice looks the id up for the current account, then updateNotice
        // rewrites that row or insertNotice adds a new one. The check and the write are separate
        // database calls.
        return hasNotice(noticeinfo.getId()) ? updateNotice(noticeinfo) : insertNotice(noticeinfo);
    }

    /**
     * 删除本人已接收通知
     */
    public boolean deleteReceivedNotices() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Removes every received row (send_sign 1) of the current account; rows of other accounts
        // stay.
        String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =?";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] selectionArgs = new String[]{"1", puid};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(ListNoticeTable.TABLE_NAME, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, ListNoticeTable.TABLE_NAME, selection, selectionArgs);
        }
        // Returns true whatever number of rows was removed, including none.
        return true;
    }

    /**
     * 删除本人已发送通知
     */
    public boolean deleteSentNotices() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Same as deleteReceivedNotices, but for sent rows (send_sign 0).
        String selection = ListNoticeTable.COL_SEND_SIGN + " =? and " + ListNoticeTable.COL_PUID + " =?";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] selectionArgs = new String[]{"0", puid};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(ListNoticeTable.TABLE_NAME, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, ListNoticeTable.TABLE_NAME, selection, selectionArgs);
        }
        return true;
    }

    /**
     * 删除指定通知
     */
    public boolean deleteNotice(String id) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Removes only the row with this id under the current account; like the other deletes, it
        // returns true even when nothing matched.
        String selection = ListNoticeTable.COL_ID + " =? and " + ListNoticeTable.COL_PUID + " =?";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String[] selectionArgs = new String[]{id, puid};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(ListNoticeTable.TABLE_NAME, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.delete(
                    db, ListNoticeTable.TABLE_NAME, selection, selectionArgs);
        }
        return true;
    }

    /**
     * Builds the values for both insert and update from the object's getters. Every
     * ListNoticeTable column is written, and puid comes from the current account rather than from
     * the notice.
     */
    private ContentValues toContentValues(NoticeInfo noticeinfo) {
        ContentValues cv = new ContentValues();
        cv.put(ListNoticeTable.COL_PUID, AccountManager.getInstance().getCurrentAccount().getPuid());
        cv.put(ListNoticeTable.COL_ID, noticeinfo.getId());
        cv.put(ListNoticeTable.COL_LOGO, noticeinfo.getLogo());
        cv.put(ListNoticeTable.COL_TITLE, noticeinfo.getTitle());
        cv.put(ListNoticeTable.COL_CONTENT, noticeinfo.getContent());
        cv.put(ListNoticeTable.COL_CREATER_PUID, noticeinfo.getCreaterPuid());
        cv.put(ListNoticeTable.COL_INSERT_TIME, noticeinfo.getInsertTime());
        cv.put(ListNoticeTable.COL_CREATER_NAME, noticeinfo.getCreaterName());
        cv.put(ListNoticeTable.COL_TO_NAMES, noticeinfo.getToNamesStr());
        cv.put(ListNoticeTable.COL_SOURCE_TYPE, noticeinfo.getSourceType());
        cv.put(ListNoticeTable.COL_ID_CODE, noticeinfo.getIdCode());
        cv.put(ListNoticeTable.COL_SEND_SIGN, noticeinfo.getSend_sign());
        cv.put(ListNoticeTable.COL_TOP, noticeinfo.getTop());
        cv.put(ListNoticeTable.COL_COUNT_ALL, noticeinfo.getCount_all());
        cv.put(ListNoticeTable.COL_COUNT_READ, noticeinfo.getCount_read());
        cv.put(ListNoticeTable.COL_IS_READ, noticeinfo.getIsread());
        cv.put(ListNoticeTable.COL_FOLDER_ID, noticeinfo.getFolderId());
        cv.put(ListNoticeTable.COL_LETTER_MODE, noticeinfo.getLetterMode());
        cv.put(ListNoticeTable.COL_RECEIVER_ARRAY, noticeinfo.getReceiverArrayStr());
        cv.put(ListNoticeTable.COL_TOCC, noticeinfo.getToccStr());
        return cv;
    }
}
