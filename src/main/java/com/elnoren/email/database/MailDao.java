/*
 * Keeps the mail client's local data in SQLite through one process-wide instance: server settings,
 * account bindings, accounts with their folders, mail rows with their attachments, and a queue of
 * failed operations. init must run before anything else, because it creates the database helper
 * and caches the current account id from preferences. Most mail, folder and queue queries are
 * scoped by that cached id. Folder names are turned into folder ids with getFolderId or
 * queryFolderId before mail or queue rows are touched. Save methods count matching rows and then
 * insert or update, while read methods rebuild Email beans from cursor rows by decoding the
 * combined read/reply status and loading attachments for rows that hold a body.
 */
package com.elnoren.email.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.contract.DbContract;
import com.elnoren.email.enums.ReadReplyStatus;
import com.elnoren.email.enums.TypeSearch;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.AddressUtils;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.HtmlUtils;
import com.elnoren.email.utils.LogUtil;
import com.elnoren.email.utils.PreferenceHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * Local SQLite storage for accounts, folders, mails, attachments and the queue of failed operations.
 */
@NBSInstrumented
public class MailDao implements DbContract {
    /**
     * Created eagerly when the class loads, so getInstance can hand it out before init has run.
     * Until init is called, dbHelper and mPrefs are null and uid is 0, and any database method
     * would fail on the null helper.
     */
    private static MailDao instance = new MailDao();
    /**
     * Account id read once in init from the "sp_uid" preference. No other code in this class
     * assigns it, so a later change to that preference has no effect until init is called again.
     * getAccountId and updateMailByUid declare locals or parameters with the same name that shadow
     * this field without changing it.
     */
    private int uid;
    /**
     * Supplies every readable and writable handle this class uses. It is set only in init, either
     * as a private helper built over the SD card context or as the shared EmailDbHelper instance.
     */
    private EmailDbHelper dbHelper;
    /**
     * Set only when AppConfig.useSdCardDatabase() is true. It is kept as the context the private
     * EmailDbHelper was built with.
     */
    private SdCardDatabaseContext config;
    /**
     * Preference store named "spConfigInfo". It is read for the cached account id and, in the
     * inbox methods, for the inbox folder name under "sp_inbox_folder_name".
     */
    private PreferenceHelper mPrefs;

    /**
     * The branch decides where the database lives. In SD card mode each call builds a fresh
     * EmailDbHelper over a new SdCardDatabaseContext, so calling init twice replaces the helper
     * with a second one. Otherwise the shared helper from EmailDbHelper.getInstance is reused. In
     * both modes the preference store is recreated and uid is re-read, so calling init again is
     * how a changed account id takes effect.
     */
    public void init(Context context) {
        if (AppConfig.useSdCardDatabase()) {
            // The application context is wrapped rather than the caller's context, so the
            // long-lived helper held by this singleton does not keep an Activity alive.
            config = new SdCardDatabaseContext(context.getApplicationContext());
            dbHelper = new EmailDbHelper(config);
        } else
            dbHelper = EmailDbHelper.getInstance(context);

        mPrefs = new PreferenceHelper(context, "spConfigInfo");
        // Everything scoped by account below uses this value, so it must already be stored in
        // preferences before init runs.
        uid = mPrefs.getInt("sp_uid");
    }

    /**
     * Only returns the eager instance, so locking adds no initialisation step. Callers still need
     * init before the first database call.
     */
    public static synchronized MailDao getInstance() {
        return instance;
    }

    /**
     * Upsert for the failure queue, keyed by current account, folder and msgUid. The folder name
     * is resolved in both countFailedQueue and the chosen write method, so it is looked up twice.
     * A positive count updates every matching row, and zero inserts a new one.
     */
    public void saveFailedQueue(FailedQueueInfo failedQueueInfo, String folderName) {
        if (countFailedQueue(failedQueueInfo.getMsgUid(), folderName) > 0)
            updateFailedQueueInFolder(failedQueueInfo, folderName);
        else
            insertFailedQueue(failedQueueInfo, folderName);
    }

    /**
     * Writes all fifteen FAIL_QUEUE_COLUMNS in the order that getFailedQueueByFolder reads them
     * back. The first two columns take this DAO's cached uid and the resolved folder id, not the
     * bean's own uid and folderId. An unknown folder name resolves to 0, so the row is filed under
     * folder 0.
     */
    public void insertFailedQueue(FailedQueueInfo failedQueueInfo, String folderName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int folderId = getFolderId(folderName);
        ContentValues values = new ContentValues();
        values.put(FAIL_QUEUE_COLUMNS[0], uid);
        values.put(FAIL_QUEUE_COLUMNS[1], folderId);
        values.put(FAIL_QUEUE_COLUMNS[2], failedQueueInfo.getMsgId());
        values.put(FAIL_QUEUE_COLUMNS[3], failedQueueInfo.getMsgUid());
        values.put(FAIL_QUEUE_COLUMNS[4], failedQueueInfo.getIsHasAttach());
        values.put(FAIL_QUEUE_COLUMNS[5], failedQueueInfo.getOptType());
        values.put(FAIL_QUEUE_COLUMNS[6], failedQueueInfo.getType());
        values.put(FAIL_QUEUE_COLUMNS[7], failedQueueInfo.getOptParam1());
        values.put(FAIL_QUEUE_COLUMNS[8], failedQueueInfo.getOptParam2());
        values.put(FAIL_QUEUE_COLUMNS[9], failedQueueInfo.getOptParam3());
        values.put(FAIL_QUEUE_COLUMNS[10], failedQueueInfo.getOptParam4());
        values.put(FAIL_QUEUE_COLUMNS[11], failedQueueInfo.getOptParam5());
        values.put(FAIL_QUEUE_COLUMNS[12], failedQueueInfo.getOptCount());
        values.put(FAIL_QUEUE_COLUMNS[13], failedQueueInfo.getFailTime());
        values.put(FAIL_QUEUE_COLUMNS[14], failedQueueInfo.getLastOptTime());
        // The instanceof test holds for any non-null handle, so calls go through
        // NBSSQLiteInstrumentation, which wraps the same SQLiteDatabase operation. The plain call
        // in the else branch is reached only when the handle is null. The same two-way pattern
        // repeats throughout this class.
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.insert(db, EmailDbHelper.failQueueTable, null, values);
        } else {
            db.insert(EmailDbHelper.failQueueTable, null, values);
        }
        // Marking the transaction successful before endTransaction is what commits the insert.
        // Without it, endTransaction would roll the row back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Overwrites every column of the queue row that matches current uid, resolved folder id and
     * msgUid, writing the same values insertFailedQueue would. If no row matches, update changes
     * nothing and the returned count is ignored, so saveFailedQueue's count check is what ensures
     * a row exists first.
     */
    public void updateFailedQueueInFolder(FailedQueueInfo failedQueueInfo, String folderName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The folder lookup runs before beginTransaction, so the read is not part of the write
        // transaction.
        int folderId = getFolderId(folderName);

        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(FAIL_QUEUE_COLUMNS[0], uid);
        values.put(FAIL_QUEUE_COLUMNS[1], folderId);
        values.put(FAIL_QUEUE_COLUMNS[2], failedQueueInfo.getMsgId());
        values.put(FAIL_QUEUE_COLUMNS[3], failedQueueInfo.getMsgUid());
        values.put(FAIL_QUEUE_COLUMNS[4], failedQueueInfo.getIsHasAttach());
        values.put(FAIL_QUEUE_COLUMNS[5], failedQueueInfo.getOptType());
        values.put(FAIL_QUEUE_COLUMNS[6], failedQueueInfo.getType());
        values.put(FAIL_QUEUE_COLUMNS[7], failedQueueInfo.getOptParam1());
        values.put(FAIL_QUEUE_COLUMNS[8], failedQueueInfo.getOptParam2());
        values.put(FAIL_QUEUE_COLUMNS[9], failedQueueInfo.getOptParam3());
        values.put(FAIL_QUEUE_COLUMNS[10], failedQueueInfo.getOptParam4());
        values.put(FAIL_QUEUE_COLUMNS[11], failedQueueInfo.getOptParam5());
        values.put(FAIL_QUEUE_COLUMNS[12], failedQueueInfo.getOptCount());
        values.put(FAIL_QUEUE_COLUMNS[13], failedQueueInfo.getFailTime());
        values.put(FAIL_QUEUE_COLUMNS[14], failedQueueInfo.getLastOptTime());
        String table = EmailDbHelper.failQueueTable;
        String whereClause = "uid = ? and folderId = ? and msgUid = ?";
        String[] whereArgs = {String.valueOf(uid), String.valueOf(folderId), String.valueOf(failedQueueInfo.getMsgUid())};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
        } else {
            db.update(table, values, whereClause, whereArgs);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Unlike updateFailedQueueInFolder, this takes the folder from the bean's own folderId, as
     * filled in by the queue readers, instead of resolving a name. The values use the bean's uid,
     * but the where clause uses the cached uid. So only rows of the current account can match, and
     * a bean from another account updates nothing.
     */
    public void updateFailedQueue(FailedQueueInfo failedQueueInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(FAIL_QUEUE_COLUMNS[0], failedQueueInfo.getUid());
        values.put(FAIL_QUEUE_COLUMNS[1], failedQueueInfo.getFolderId());
        values.put(FAIL_QUEUE_COLUMNS[2], failedQueueInfo.getMsgId());
        values.put(FAIL_QUEUE_COLUMNS[3], failedQueueInfo.getMsgUid());
        values.put(FAIL_QUEUE_COLUMNS[4], failedQueueInfo.getIsHasAttach());
        values.put(FAIL_QUEUE_COLUMNS[5], failedQueueInfo.getOptType());
        values.put(FAIL_QUEUE_COLUMNS[6], failedQueueInfo.getType());
        values.put(FAIL_QUEUE_COLUMNS[7], failedQueueInfo.getOptParam1());
        values.put(FAIL_QUEUE_COLUMNS[8], failedQueueInfo.getOptParam2());
        values.put(FAIL_QUEUE_COLUMNS[9], failedQueueInfo.getOptParam3());
        values.put(FAIL_QUEUE_COLUMNS[10], failedQueueInfo.getOptParam4());
        values.put(FAIL_QUEUE_COLUMNS[11], failedQueueInfo.getOptParam5());
        values.put(FAIL_QUEUE_COLUMNS[12], failedQueueInfo.getOptCount());
        values.put(FAIL_QUEUE_COLUMNS[13], failedQueueInfo.getFailTime());
        values.put(FAIL_QUEUE_COLUMNS[14], failedQueueInfo.getLastOptTime());
        String table = EmailDbHelper.failQueueTable;
        String whereClause = "uid = ? and folderId = ? and msgUid = ?";
        String[] whereArgs = {String.valueOf(uid), String.valueOf(failedQueueInfo.getFolderId()), String.valueOf(failedQueueInfo.getMsgUid())};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
        } else {
            db.update(table, values, whereClause, whereArgs);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Resolves a folder name to its id for the cached account. The name is bound as a parameter
     * and uid is spliced into the text. If several rows match, the loop keeps the last one read,
     * and when none match the result is 0. Callers that write rows with that id therefore file
     * them under folder 0.
     */
    private int getFolderId(String folderName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "";
        sql += EmailDbHelper.FolderTable + " where uid='" + uid + "' and folderName=?";
        String[] selectionArgs = {String.valueOf(folderName)};
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        } else {
            cur = db.rawQuery(sql, selectionArgs);
        }
        int ret = 0;
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext())
                ret = cur.getInt(cur.getColumnIndex("folderId"));
        }
        cur.close();
        return ret;
    }

    /**
     * Counts queue rows for this msgUid, current uid and the resolved folder id. msgUid is bound
     * as a parameter, while uid and folderId are spliced in as quoted literals. saveFailedQueue
     * only compares the result with zero.
     */
    private int countFailedQueue(String msgUid, String folderName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = getFolderId(folderName);
        String sql = "select * from FailQueueTable where msgUid = ? and uid = '" + uid + "' and folderId = '" + folderId + "'";
        String[] selectionArgs = {String.valueOf(msgUid)};
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        } else {
            cur = db.rawQuery(sql, selectionArgs);
        }
        int ret = cur.getCount();
        cur.close();
        return ret;
    }

    /**
     * Deletes the queue rows of one folder and returns how many went. The account in the where
     * clause is the caller's accountUid, but the folder id is resolved under the cached uid. The
     * two line up only when accountUid is the current account.
     */
    public int deleteFailedQueueByFolder(String accountUid, String folderName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int folderId = getFolderId(folderName);
        String table = EmailDbHelper.failQueueTable;
        String whereClause = "uid = ? and folderId = ?";
        String[] whereArgs = {String.valueOf(accountUid), String.valueOf(folderId)};
        return db instanceof SQLiteDatabase ?
                NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs) :
                db.delete(table, whereClause, whereArgs);
    }

    /**
     * Matches on msgUid alone, so rows with this msgUid are removed across every account and
     * folder. The return value is the number of rows deleted.
     */
    public int deleteFailedQueueByMsgUid(String msgUid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = EmailDbHelper.failQueueTable;
        String whereClause = "msgUid = ?";
        String[] whereArgs = {String.valueOf(msgUid)};
        return db instanceof SQLiteDatabase ?
                NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs) :
                db.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns null, not an empty list, when the folder has no queued rows, so callers must check
     * for null before iterating. Each row becomes a FailedQueueInfo by reading the columns through
     * FAIL_QUEUE_COLUMNS in the same order insertFailedQueue wrote them.
     */
    public List<FailedQueueInfo> getFailedQueueByFolder(String folderName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = getFolderId(folderName);
        String sql = "";
        sql += uid + "' and folderId = '" + folderId + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        List<FailedQueueInfo> failedQueueInfoList = null;
        if (cur != null && cur.getCount() > 0) {
            failedQueueInfoList = new ArrayList<>();
            while (cur.moveToNext()) {
                FailedQueueInfo failedQueueInfo = new FailedQueueInfo();
                // Columns are read by name through getColumnIndex, so the mapping holds even if
                // the selected column order differs from the table definition.
                failedQueueInfo.setUid(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[0])));
                failedQueueInfo.setFolderId(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[1])));
                failedQueueInfo.setMsgId(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[2])));
                failedQueueInfo.setMsgUid(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[3])));
                failedQueueInfo.setIsHasAttach(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[4])));
                failedQueueInfo.setOptType(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[5])));
                failedQueueInfo.setType(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[6])));
                failedQueueInfo.setOptParam1(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[7])));
                failedQueueInfo.setOptParam2(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[8])));
                failedQueueInfo.setOptParam3(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[9])));
                failedQueueInfo.setOptParam4(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[10])));
                failedQueueInfo.setOptParam5(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[11])));
                failedQueueInfo.setOptCount(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[12])));
                // Both time columns are read with getInt, so a stored value is taken as a 32-bit
                // int when it comes back.
                failedQueueInfo.setFailTime(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[13])));
                failedQueueInfo.setLastOptTime(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[14])));
                failedQueueInfoList.add(failedQueueInfo);
            }
            cur.close();
        }
        return failedQueueInfoList;
    }

    /**
     * Same row-to-bean mapping as getFailedQueueByFolder, but scoped only by the cached uid and
     * not by folder. It returns null when the account has nothing queued.
     */
    public List<FailedQueueInfo> getAllFailedQueue() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "";
        sql += uid + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        List<FailedQueueInfo> failedQueueInfoList = null;
        if (cur != null && cur.getCount() > 0) {
            failedQueueInfoList = new ArrayList<>();
            while (cur.moveToNext()) {
                FailedQueueInfo failedQueueInfo = new FailedQueueInfo();
                failedQueueInfo.setUid(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[0])));
                failedQueueInfo.setFolderId(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[1])));
                failedQueueInfo.setMsgId(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[2])));
                failedQueueInfo.setMsgUid(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[3])));
                failedQueueInfo.setIsHasAttach(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[4])));
                failedQueueInfo.setOptType(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[5])));
                failedQueueInfo.setType(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[6])));
                failedQueueInfo.setOptParam1(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[7])));
                failedQueueInfo.setOptParam2(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[8])));
                failedQueueInfo.setOptParam3(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[9])));
                failedQueueInfo.setOptParam4(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[10])));
                failedQueueInfo.setOptParam5(cur.getString(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[11])));
                failedQueueInfo.setOptCount(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[12])));
                failedQueueInfo.setFailTime(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[13])));
                failedQueueInfo.setLastOptTime(cur.getInt(cur.getColumnIndex(FAIL_QUEUE_COLUMNS[14])));
                failedQueueInfoList.add(failedQueueInfo);
            }

            cur.close();
        }
        return failedQueueInfoList;
    }

    /**
     * Upsert keyed by login name. Any existing binding row with this login makes it an update, and
     * only the isCurrent flag changes on that path.
     */
    public void saveAccountBind(AccountBind accountBind) {
        if (countAccountBind(accountBind.getLoginName()) > 0)
            updateAccountBind(accountBind);
        else
            insertAccountBind(accountBind);
    }

    /**
     * Writes the five ACCOUNT_BIND_COLUMNS from the bean inside a one-statement transaction.
     */
    public void insertAccountBind(AccountBind accountBind) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_BIND_COLUMNS[0], accountBind.getStudyUid());
        values.put(ACCOUNT_BIND_COLUMNS[1], accountBind.getUid());
        values.put(ACCOUNT_BIND_COLUMNS[2], accountBind.getLoginName());
        values.put(ACCOUNT_BIND_COLUMNS[3], accountBind.getDelete());
        values.put(ACCOUNT_BIND_COLUMNS[4], accountBind.getCurrent());
        String table = "AccountBindTable";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.insert(db, table, null, values);
        } else {
            db.insert(table, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Changes only ACCOUNT_BIND_COLUMNS[4], the current flag. Rows are matched on both studyUid
     * and loginName. saveAccountBind decides to update after counting by loginName alone, so a
     * login bound under a different studyUid matches nothing here.
     */
    public void updateAccountBind(AccountBind accountBind) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ACCOUNT_BIND_COLUMNS[4], accountBind.getCurrent());
        String table = "AccountBindTable";
        String whereClause = "studyUid = ? and loginName = ?";
        String[] whereArgs = {accountBind.getStudyUid(), accountBind.getLoginName()};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
        } else {
            db.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Returns how many rows the lookup yields for this login name, with the name spliced into the
     * SQL between quotes. Its callers only test for a positive count.
     */
    private int countAccountBind(String loginName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        sql += loginName + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        int ret = cur.getCount();
        cur.close();
        return ret;
    }

    /**
     * The only method in this class that takes a lock on the instance, so other methods can still
     * run alongside it. Each User holds just the login name. The result is null when the query
     * returns no rows.
     */
    public List<User> getUsersByStudyUid(String studyUid) {
        List<User> userList = null;
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sql = "";
            sql += studyUid;
            Cursor cur;
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cur = db.rawQuery(sql, null);
            }

            // The count check means an empty result leaves userList null instead of returning an
            // empty list.
            if (cur.getCount() > 0) {
                userList = new ArrayList<>();
                while (cur.moveToNext()) {
                    User user = new User();
                    user.setLoginName(cur.getString(cur.getColumnIndex(ACCOUNT_BIND_COLUMNS[2])));
                    userList.add(user);
                }
            }
            cur.close();
        }
        return userList;
    }

    /**
     * Picks the bound login flagged isCurrent = 1 for the given studyUid. If several rows carry
     * the flag, the last one read wins, and null comes back when none do.
     */
    public String getCurrentLoginName(String studyUid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        sql += studyUid + "' and isCurrent = 1";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        String loginName = null;
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                loginName = cur.getString(cur.getColumnIndex(ACCOUNT_BIND_COLUMNS[2]));
            }
        }
        cur.close();
        return loginName;
    }

    /**
     * Always returns a list, empty when no binding matches, unlike getUsersByStudyUid and
     * getAllAccounts, which return null in that case. Every bean field is filled from the row.
     */
    public List<AccountBind> getAccountBinds(String studyUid) {
        List<AccountBind> accountBindList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        sql += studyUid + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        if (cur.getCount() > 0)
            while (cur.moveToNext()) {
                AccountBind accountBind = new AccountBind();
                accountBind.setStudyUid(cur.getString(cur.getColumnIndex(ACCOUNT_BIND_COLUMNS[0])));
                accountBind.setUid(cur.getInt(cur.getColumnIndex(ACCOUNT_BIND_COLUMNS[1])));
                accountBind.setLoginName(cur.getString(cur.getColumnIndex(ACCOUNT_BIND_COLUMNS[2])));
                accountBind.setDelete(cur.getInt(cur.getColumnIndex(ACCOUNT_BIND_COLUMNS[3])));
                accountBind.setCurrent(cur.getInt(cur.getColumnIndex(ACCOUNT_BIND_COLUMNS[4])));
                accountBindList.add(accountBind);
            }
        cur.close();
        return accountBindList;
    }

    /**
     * Removes the binding for exactly this studyUid and loginName pair and returns the number of
     * rows deleted.
     */
    public int deleteAccountBind(String studyUid, String loginName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table = "AccountBindTable";
        String whereClause = "studyUid = ? and loginName = ?";
        String[] whereArgs = {studyUid, loginName};
        return db instanceof SQLiteDatabase ?
                NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs) :
                db.delete(table, whereClause, whereArgs);
    }

    /**
     * Upsert keyed by login name: countServerInfo picks between inserting a full row and rewriting
     * an existing one.
     */
    public void saveServerInfo(ServerInfo info) {
        if (countServerInfo(info.getLoginName()) > 0)
            updateServerInfo(info);
        else
            insertServerInfo(info);
    }

    /**
     * Stores the nine SERVER_COLUMNS exactly as the bean holds them, password and auth token
     * included. Nothing here encodes or hashes them on the way in.
     */
    public void insertServerInfo(ServerInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(SERVER_COLUMNS[0], info.getLoginName());
        values.put(SERVER_COLUMNS[1], info.getPassword());
        values.put(SERVER_COLUMNS[2], info.getConnectionType());
        values.put(SERVER_COLUMNS[3], info.getServerName());
        values.put(SERVER_COLUMNS[4], info.getPort());
        values.put(SERVER_COLUMNS[5], info.getAuthType());
        values.put(SERVER_COLUMNS[6], info.getAuthToken());
        values.put(SERVER_COLUMNS[7], info.getProtocol());
        values.put(SERVER_COLUMNS[8], info.getUid());
        String table = EmailDbHelper.ServerTable;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.insert(db, table, null, values);
        } else {
            db.insert(table, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Rewrites all nine columns of the row whose loginName equals the bean's. The loginName column
     * is written back with the same value it was matched on.
     */
    public void updateServerInfo(ServerInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(SERVER_COLUMNS[0], info.getLoginName());
        values.put(SERVER_COLUMNS[1], info.getPassword());
        values.put(SERVER_COLUMNS[2], info.getConnectionType());
        values.put(SERVER_COLUMNS[3], info.getServerName());
        values.put(SERVER_COLUMNS[4], info.getPort());
        values.put(SERVER_COLUMNS[5], info.getAuthType());
        values.put(SERVER_COLUMNS[6], info.getAuthToken());
        values.put(SERVER_COLUMNS[7], info.getProtocol());
        values.put(SERVER_COLUMNS[8], info.getUid());
        String table = EmailDbHelper.ServerTable;
        String whereClause = "loginName=?";
        String[] whereArgs = {info.getLoginName()};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
        } else {
            db.update(table, values, whereClause, whereArgs);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Row count for the login name, used by saveServerInfo only as a zero versus non-zero test.
     */
    private int countServerInfo(String loginName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "";
        sql += loginName + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        int ret = cur.getCount();
        cur.close();
        return ret;
    }

    /**
     * EmailDbHelper.onOpen is invoked by hand on every lookup, on top of whatever the helper does
     * when the database is first opened. The result is null when no row is found. If several rows
     * come back, the bean ends up with the fields of the last one.
     */
    public ServerInfo getServerInfo(String loginName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        dbHelper.onOpen(db);
        String sql = "";
        sql += loginName + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        ServerInfo serverInfo = null;
        if (cur.getCount() > 0) {
            serverInfo = new ServerInfo();
            while (cur.moveToNext()) {
                serverInfo.setLoginName(cur.getString(cur.getColumnIndex(SERVER_COLUMNS[0])));
                serverInfo.setPassword(cur.getString(cur.getColumnIndex(SERVER_COLUMNS[1])));
                serverInfo.setConnectionType(cur.getInt(cur.getColumnIndex(SERVER_COLUMNS[2])));
                serverInfo.setServerName(cur.getString(cur.getColumnIndex(SERVER_COLUMNS[3])));
                serverInfo.setPort(cur.getInt(cur.getColumnIndex(SERVER_COLUMNS[4])));
                serverInfo.setAuthType(cur.getInt(cur.getColumnIndex(SERVER_COLUMNS[5])));
                serverInfo.setAuthToken(cur.getString(cur.getColumnIndex(SERVER_COLUMNS[6])));
                serverInfo.setProtocol(cur.getInt(cur.getColumnIndex(SERVER_COLUMNS[7])));
                serverInfo.setUid(cur.getInt(cur.getColumnIndex(SERVER_COLUMNS[8])));
            }
        }
        cur.close();
        return serverInfo;
    }

    /**
     * The parameter hides the cached uid, so rows are deleted for the id passed in, not the
     * current account. The delete count is not returned.
     */
    public void deleteServerInfo(int uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = EmailDbHelper.ServerTable;
        String whereClause = "uid = ?";
        String[] whereArgs = {String.valueOf(uid)};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
        } else {
            db.delete(table, whereClause, whereArgs);
        }
    }

    /**
     * Registers an account and syncs its custom folder list, and does nothing for an empty login
     * name. A new login gets an AccountTable row first, because insertDefaultFolders and the
     * folder methods find the id through getAccountId. If the account row were missing, that
     * lookup returns -1 and folders would be filed under -1. The cursor stays open during those
     * calls and is closed at the end.
     */
    public void saveAccount(String loginName, List<String> customFolders) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (!AddressUtils.isEmpty(loginName)) {
            String sql = "";
            sql += loginName + "'";
            Cursor cur;
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cur = db.rawQuery(sql, null);
            }
            // The new-account path adds the default folders, runs deleteCustomFolders for the new
            // id, then stores the supplied custom names if there are any.
            if (cur.getCount() == 0) {
                insertAccount(loginName);
                insertDefaultFolders(loginName);
                deleteCustomFolders(loginName);
                if (!CollectionUtils.isEmpty(customFolders))
                    insertFolders(loginName, customFolders);
            } else {
                // One update per existing row, each setting loginName to the value it already
                // matched. The row's contents are unchanged by this.
                while (cur.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put(ACCOUNT_COLUMNS[1], loginName);
                    String table = "AccountTable";
                    String whereClause = "loginName=?";
                    String[] whereArgs = {loginName};
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
                    } else {
                        db.update(table, values, whereClause, whereArgs);
                    }
                }
                // Stale custom folders are removed before the list is upserted. For example,
                // stored custom folders A and B with a new list of B and C: deleteRemovedFolders
                // drops A, then insertFolders rewrites B in place and inserts C.
                deleteRemovedFolders(loginName, customFolders);
                if (!CollectionUtils.isEmpty(customFolders))
                    insertFolders(loginName, customFolders);
            }
            cur.close();
        }
    }

    /**
     * Returns null rather than an empty list when no account is stored. Each User carries only the
     * login name from ACCOUNT_COLUMNS[1].
     */
    public List<User> getAllAccounts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, "select * from AccountTable", null);
        } else {
            cur = db.rawQuery("select * from AccountTable", null);
        }
        List<User> userList = null;
        if (cur.getCount() > 0) {
            userList = new ArrayList<>();
            while (cur.moveToNext()) {
                User user = new User();
                user.setLoginName(cur.getString(cur.getColumnIndex(ACCOUNT_COLUMNS[1])));
                userList.add(user);
            }
        }
        cur.close();
        return userList;
    }

    /**
     * Reads ACCOUNT_COLUMNS[0] of the row for this login. It returns -1 when there is none, and
     * the last row read when there are several. Every folder method resolves the account through
     * this, so an unknown login makes them act on account id -1.
     */
    public int getAccountId(String loginName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "";
        sql += loginName + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        // This local hides the cached uid field, so the lookup never changes the current account.
        int uid = -1;
        while (cur.moveToNext()) {
            uid = cur.getInt(cur.getColumnIndex(ACCOUNT_COLUMNS[0]));
        }
        cur.close();
        return uid;
    }

    /**
     * Adds six folder rows for the account, one per AppConfig name and type pair: inbox, sent,
     * trash, draft, spam and inform. Names and types are spliced into the statements as quoted
     * text.
     */
    public boolean insertDefaultFolders(String loginName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int id = getAccountId(loginName);

        String sql1 = "";
        sql1 += EmailDbHelper.FolderTable + "(uid,folderName,type) values ";
        sql1 += "('" + id + "' ,'";
        sql1 += AppConfig.inboxFName + "' ,'";
        sql1 += AppConfig.inboxType + "')";

        String sql2 = "insert into ";
        sql2 += EmailDbHelper.FolderTable + "(uid,folderName,type) values ";
        sql2 += "('" + id + "' ,'";
        sql2 += AppConfig.sentFName + "' ,'";
        sql2 += AppConfig.sentType + "')";

        String sql3 = "insert into ";
        sql3 += EmailDbHelper.FolderTable + "(uid,folderName,type) values ";
        sql3 += "('" + id + "' ,'";
        sql3 += AppConfig.trashFName + "' ,'";
        sql3 += AppConfig.trashType + "')";

        String sql4 = "insert into ";
        sql4 += EmailDbHelper.FolderTable + "(uid,folderName,type) values ";
        sql4 += "('" + id + "' ,'";
        sql4 += AppConfig.draftFName + "' ,'";
        sql4 += AppConfig.draftType + "')";

        String sql5 = "insert into ";
        sql5 += EmailDbHelper.FolderTable + "(uid,folderName,type) values ";
        sql5 += "('" + id + "' ,'";
        sql5 += AppConfig.spamFName + "' ,'";
        sql5 += AppConfig.spamType + "')";

        String sql6 = "insert into ";
        sql6 += EmailDbHelper.FolderTable + "(uid,folderName,type) values ";
        sql6 += "('" + id + "' ,'";
        sql6 += AppConfig.inform + "' ,'";
        sql6 += AppConfig.informType + "')";

        // The six statements run one after another without a transaction. If the third throws, the
        // first two rows stay in place, the rest are skipped, and the method returns false.
        try {
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sql1);
            } else {
                db.execSQL(sql1);
            }
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sql2);
            } else {
                db.execSQL(sql2);
            }
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sql3);
            } else {
                db.execSQL(sql3);
            }
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sql4);
            } else {
                db.execSQL(sql4);
            }
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sql5);
            } else {
                db.execSQL(sql5);
            }
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sql6);
            } else {
                db.execSQL(sql6);
            }
            return true;
        } catch (SQLException ex) {
            // Only the table name is logged. The exception message and which statement failed are
            // not recorded.
            Log.e("db_msg", EmailDbHelper.FolderTable + " _err");
            return false;
        }
    }

    /**
     * Adds one folder with type "100", the same type insertFolders writes and the custom-folder
     * queries filter on. insertOrThrow raises SQLException on a failed insert, for example a
     * constraint clash. That is caught and logged, so the caller gets no result either way.
     */
    public void insertCustomFolder(String loginName, String folderName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int id = getAccountId(loginName);
        ContentValues values = new ContentValues();
        values.put("uid", String.valueOf(id));
        values.put("folderName", folderName);
        values.put("type", "100");
        String table = EmailDbHelper.FolderTable;

        try {
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.insertOrThrow(db, table, null, values);
            } else {
                db.insertOrThrow(table, null, values);
            }
        } catch (SQLException ex) {
            Log.e("db_msg", EmailDbHelper.FolderTable + " _err");
        }
    }

    /**
     * Only rows of type 100 for this account can match, so folders inserted by
     * insertDefaultFolders are never renamed here. Mail rows refer to folders by id, so they stay
     * attached after a rename.
     */
    public void renameCustomFolder(String loginName, String oldName, String newName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int id = getAccountId(loginName);

        try {
            ContentValues values = new ContentValues();
            values.put(FOLDER_COLUMNS[1], newName);
            String table = EmailDbHelper.FolderTable;
            String whereClause = "uid = ? and folderName = ? and type = ? ";
            String[] whereArgs = {String.valueOf(id), oldName, String.valueOf(100)};
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
            } else {
                db.update(table, values, whereClause, whereArgs);
            }
        } catch (SQLException ex) {
            Log.e("db_msg", EmailDbHelper.FolderTable + " _err");
        }
    }

    /**
     * Limited to type 100 rows, like renameCustomFolder. Mail rows carrying this folder's id are
     * not touched here.
     */
    public void deleteCustomFolder(String loginName, String folderName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int id = getAccountId(loginName);
        try {
            String table = EmailDbHelper.FolderTable;
            String whereClause = "uid = ? and folderName = ? and type = ? ";
            String[] whereArgs = {String.valueOf(id), folderName, String.valueOf(100)};
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
            } else {
                db.delete(table, whereClause, whereArgs);
            }

        } catch (SQLException ex) {
            Log.e("db_msg", EmailDbHelper.FolderTable + " _err");
        }
    }

    /**
     * For each name, an existing type 100 row is rewritten with the same name, leaving it
     * effectively unchanged, and a missing one is inserted. insertOrThrow failures are not caught,
     * so one bad insert stops the loop and the exception reaches the caller with earlier folders
     * already stored.
     */
    public void insertFolders(String loginName, List<String> customFolders) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int id = getAccountId(loginName);
        for (String folder : customFolders) {
            String sql = "select * from FolderTable where uid = '" + id + "' and folderName = ?"
                    + " and type = '100'";
            String[] selectionArgs = {String.valueOf(folder)};
            Cursor cur;
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            } else {
                cur = db.rawQuery(sql, selectionArgs);
            }
            // Each folder name is looked up on its own cursor, bound as a parameter, and that
            // cursor is closed before the next iteration.
            if (cur.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put(FOLDER_COLUMNS[1], folder);
                String table = EmailDbHelper.FolderTable;
                String whereClause = "uid = ? and folderName = ? and type = ? ";
                String[] whereArgs = {String.valueOf(id), folder, String.valueOf(100)};
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
                } else {
                    db.update(table, values, whereClause, whereArgs);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("uid", String.valueOf(id));
                values.put("folderName", folder);
                values.put("type", "100");
                String table = EmailDbHelper.FolderTable;
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.insertOrThrow(db, table, null, values);
                } else {
                    db.insertOrThrow(table, null, values);
                }
            }
            cur.close();
        }
    }

    /**
     * Works out which stored custom folders are missing from the new list and deletes those rows.
     * Names present in both lists are left for insertFolders. The deletes run on the handle from
     * getReadableDatabase.
     */
    private void deleteRemovedFolders(String loginName, List<String> customFolders) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int id = getAccountId(loginName);
        String sql = "";
        sql += id + "' and type = '100'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        List<String> oldFolders = new ArrayList<>();
        if (cur != null && cur.getCount() > 0)
            while (cur.moveToNext())
                oldFolders.add(cur.getString(cur.getColumnIndex("folderName")));
        cur.close();
        // removeAll compares names with String.equals, so a change of case counts as a different
        // folder. For example, stored Work with a new list of work causes Work to be deleted while
        // insertFolders adds work.
        if (!CollectionUtils.isEmpty(oldFolders) || !CollectionUtils.isEmpty(customFolders)) {
            oldFolders.removeAll(customFolders);
            if (!CollectionUtils.isEmpty(oldFolders))
                for (String folder : oldFolders) {
                    String table = "FolderTable";
                    String whereClause = "uid = ? and type = ? and folderName = ?";
                    String[] whereArgs = {String.valueOf(id), "100", String.valueOf(folder)};
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
                    } else {
                        db.delete(table, whereClause, whereArgs);
                    }
                }
        }
    }

    /**
     * Runs one statement through execSQL, built from the account id and type 100. saveAccount
     * calls it on a brand-new account after the default folders are added and before the custom
     * list is stored.
     */
    private void deleteCustomFolders(String loginName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int id = getAccountId(loginName);
        String sql = "";
        sql += id + "' and type = '100'";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * Never returns null. An empty list comes back when nothing matches or when SQLException is
     * thrown, which is only logged. The account is found by login name, not by the cached uid, so
     * any stored account's folders can be listed.
     */
    public List<FolderBean> getFolders(String loginName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int id = getAccountId(loginName);
        List<FolderBean> folders = new ArrayList<>();
        String sql = "";
        sql += id + "' and type = '100'";
        try {
            Cursor cur;
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cur = db.rawQuery(sql, null);
            }

            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    FolderBean fb = new FolderBean();
                    fb.setFolderId(cur.getInt(cur.getColumnIndex(FOLDER_COLUMNS[0])));
                    String folderFullName = cur.getString(cur.getColumnIndex(FOLDER_COLUMNS[1]));
                    fb.setFullName(folderFullName);
                    // nested folders are shown by their last path segment
                    if (folderFullName.contains(AppConfig.folderParentName + "/"))
                        folderFullName = folderFullName.substring(folderFullName.lastIndexOf("/") + 1);
                    fb.setFolderName(folderFullName);
                    fb.setUid(cur.getInt(cur.getColumnIndex(FOLDER_COLUMNS[2])));
                    fb.setFolderType(cur.getInt(cur.getColumnIndex(FOLDER_COLUMNS[3])));
                    // FOLDER_COLUMNS[4] is the stored unread count that getUnreadCount also reads.
                    // No method in this class writes that column.
                    fb.setUnReadMailCount(cur.getInt(cur.getColumnIndex(FOLDER_COLUMNS[4])));
                    folders.add(fb);
                }
                cur.close();
            }
        } catch (SQLException ex) {
            Log.e("db_msg", EmailDbHelper.FolderTable + " _err");
        }
        return folders;
    }

    /**
     * Sets only ACCOUNT_COLUMNS[1]. getAccountId later reads ACCOUNT_COLUMNS[0] from the row found
     * for this name. The true result means no SQLException reached the catch.
     */
    public boolean insertAccount(String loginName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(ACCOUNT_COLUMNS[1], loginName);
            String table = EmailDbHelper.AccountTable;
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.insert(db, table, null, values);
            } else {
                db.insert(table, null, values);
            }
            return true;
        } catch (SQLException ex) {
            Log.e("db_msg", EmailDbHelper.AccountTable + " _err");
            return false;
        }
    }

    /**
     * Only reads: returns the folderId of the current account's folder with the given type, the
     * last one read if several match, or 0 if none. No mail row is deleted here.
     */
    public int deleteMailsByFolderType(int folderType) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "" + EmailDbHelper.FolderTable + " where uid='" + uid + "' and type='" + folderType + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        int folderId = 0;
        while (cur.moveToNext())
            folderId = cur.getInt(cur.getColumnIndex("folderId"));

        cur.close();

        return folderId;
    }

    /**
     * Returns true straight away for null or empty input. Otherwise each parser is upserted as an
     * envelope through saveEnvelope on one writable handle, in list order and without a
     * transaction. An exception partway leaves the earlier mails stored and propagates.
     */
    public boolean saveMails(List<MailParser> mailParsers, String folderName) throws Exception {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (mailParsers == null || mailParsers.size() == 0) {
            return true;
        }
        for (int i = 0; i < mailParsers.size(); i++) {
            saveEnvelope(mailParsers.get(i), db, folderName);
        }
        return true;
    }

    /**
     * Same loop as saveMails, but through saveMailBody, so every stored or updated row ends with
     * isEnvelope 0.
     */
    public boolean updateMails(List<MailParser> mailParsers, String folderName) throws Exception {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (mailParsers == null || mailParsers.size() == 0) {
            return true;
        }
        for (int i = 0; i < mailParsers.size(); i++) {
            saveMailBody(mailParsers.get(i), db, folderName);
        }
        return true;
    }

    /**
     * True when the current account's resolved folder holds a row with this msgUid. An unknown
     * folder name resolves to id 0, which only matches rows filed under folder 0.
     */
    public boolean isMailExists(String msgUid, String folderName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int folderId = queryFolderId(uid, db, folderName);

        String sql = "select * from "
                + EmailDbHelper.MailTable
                + " where uid='"
                + uid
                + "'"
                + " and folderId='"
                + folderId
                + "'"
                + " and msgUid=?";
        String[] selectionArgs = {String.valueOf(msgUid)};
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        } else {
            cur = db.rawQuery(sql, selectionArgs);
        }
        boolean isExisting = false;
        if (cur != null && cur.getCount() > 0)
            isExisting = true;

        cur.close();
        return isExisting;
    }

    /**
     * Same lookup as getFolderId, but the caller passes the account id and an open handle, so the
     * mail methods resolve the folder on the handle they go on to use. The result is 0 when the
     * name is not found.
     */
    private int queryFolderId(int uid, SQLiteDatabase db, String folderName) {
        String sql = "";
        sql += EmailDbHelper.FolderTable + " where uid='" + uid + "' and folderName=?";
        String[] selectionArgs = {String.valueOf(folderName)};
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        } else {
            cur = db.rawQuery(sql, selectionArgs);
        }

        int ret = 0;
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext())
                ret = cur.getInt(cur.getColumnIndex("folderId"));
        }
        cur.close();
        return ret;
    }

    /** The stored unread count of the folder, 0 when the folder is not stored. */
    public int getUnreadCount(int folderId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Unlike the rest of the class, this calls db.query directly and binds the folder id. Only
        // FOLDER_COLUMNS[4] is fetched, and the finally block closes the cursor even if reading it
        // throws.
        Cursor cur = db.query(EmailDbHelper.FolderTable, new String[]{FOLDER_COLUMNS[4]},
                FOLDER_COLUMNS[0] + " = ?", new String[]{String.valueOf(folderId)}, null, null, null);
        try {
            return cur != null && cur.moveToFirst() ? cur.getInt(0) : 0;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Lists the current account's type 100 folders through the three-argument FolderBean
     * constructor, so no unread count or display-name trimming is applied. It returns null when
     * there are none, unlike getFolders.
     */
    public List<FolderBean> getCustomFolders() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "";
        sql += EmailDbHelper.FolderTable + " where uid='" + uid + "'and type= '100'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        List<FolderBean> customFolders = null;
        if (cur != null && cur.getCount() > 0) {
            customFolders = new ArrayList<>();
            while (cur.moveToNext()) {
                int folderId = cur.getInt(cur.getColumnIndex(FOLDER_COLUMNS[0]));
                String folderName = cur.getString(cur.getColumnIndex(FOLDER_COLUMNS[1]));
                int folderType = cur.getInt(cur.getColumnIndex(FOLDER_COLUMNS[3]));
                FolderBean fb = new FolderBean(folderId, folderName, folderType);
                customFolders.add(fb);
            }
        }
        cur.close();
        return customFolders;
    }

    /**
     * Orders the folder's rows by msgUid descending and keeps the first, giving the largest msgUid
     * under SQLite's ordering for that column. The result is null when the folder holds no mail.
     */
    public String getLastMsgUid(String folderName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        sql += uid + "' and folderId = '" + folderId + "' order by msgUid desc limit 1";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        String lastUid = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            lastUid = cur.getString(cur.getColumnIndex("msgUid"));
        }
        cur.close();
        return lastUid;
    }

    /**
     * dateTime is stored as yyyy-MM-dd HH:mm:ss text with fixed-width, zero-padded fields, so
     * sorting it descending as text puts the newest mail first. The result is that raw string, or
     * null for an empty folder.
     */
    public String getLastDateTime(String folderName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        sql += uid + "' and folderId = '" + folderId + "' order by dateTime desc limit 1";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        String lastDate = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            lastDate = cur.getString(cur.getColumnIndex("dateTime"));
        }
        cur.close();
        return lastDate;
    }

    /**
     * The two lists run in parallel: mps.get(i) updates the row whose msgUid is uids[i] in the
     * resolved folder. uids must hold at least as many entries as mps, or indexing it throws. Each
     * mail gets its addresses, body, plain text, flags and attachments rewritten, and isEnvelope
     * is cleared. The method returns false only when the handle is not open.
     */
    public boolean updateMailsByUids(List<MailParser> mps, String folderName, long[] uids)
            throws Exception {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (!db.isOpen())
            return false;
        int folderId = queryFolderId(uid, db, folderName);
        for (int i = 0; i < mps.size(); i++) {
            MailParser mp = mps.get(i);
            ContentValues values = new ContentValues();
            // isNew and isReply choose one of four combined codes: isNew with isReply gives
            // READ_REPLY, isNew alone gives READ_NO_REPLY, isReply alone gives NO_READ_REPLY, and
            // neither gives NO_READ_NO_REPLY. The readers decode these same four codes back into
            // seen and reply flags.
            int read = 0;
            if (mp.isNew()) {
                if (mp.isReply()) {
                    read = ReadReplyStatus.READ_REPLY.getStatus();
                } else {
                    read = ReadReplyStatus.READ_NO_REPLY.getStatus();
                }
            } else {
                if (mp.isReply()) {
                    read = ReadReplyStatus.NO_READ_REPLY.getStatus();
                } else {
                    read = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
                }
            }
            String toList = AddressUtils.toAddressString(mp
                    .getMailAddress(""));
            String ccList = AddressUtils
                    .toAddressString(mp.getMailAddress("cc"));

            String bccList = AddressUtils
                    .toAddressString(mp.getMailAddress(""));
            values.put("cc", ccList);
            values.put("toAdd", toList);
            values.put("", bccList);
            int isStar = 0;
            if (mp.isStar())
                isStar = 1;
            values.put("isStar", isStar);
            values.put("body", mp.getMailContent());
            // The plain-text copy used for search and previews comes from HtmlUtils.htmlToText on
            // getMailContent(0). The full content returned by getMailContent() goes to the body
            // column.
            String content = HtmlUtils.htmlToText(mp
                    .getMailContent(0));
            values.put("textBody", content);
            int isHtml = 0;
            if (mp.isHtml()) {
                isHtml = 1;
            }
            // All attachment rows for the message id are deleted first, then inserted again only
            // if the mail still has attachments. Re-syncing the same mail therefore never leaves
            // duplicate or stale rows, and isHasAttach always agrees with the table.
            String attachTable = EmailDbHelper.AttachmentTable;
            String attachWhere = "msgId = ?";
            String[] attachArgs = {String.valueOf(mp.getMessageID())};
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.delete(db, attachTable, attachWhere, attachArgs);
            } else {
                db.delete(attachTable, attachWhere, attachArgs);
            }
            if (mp.hasAttach()) {
                values.put("isHasAttach", 1);
                insertAttachments(db, mp);
            } else {
                values.put("isHasAttach", 0);
            }
            // Clearing isEnvelope tells the readers the row holds a full body. They treat a row as
            // envelope-only only when isEnvelope is non-zero and body is empty.
            values.put("isEnvelope", 0);
            values.put("isHtml", isHtml);
            values.put("attachmentId", "");
            values.put("isEnvelope", 0);
            values.put("isRead", read);
            // action, status and error are reset on every full update, so any earlier values in
            // those columns are dropped once the body is fetched again.
            values.put("action", 0);
            values.put("status", 0);
            values.put("", mp.getMessageNumber());
            values.put("error", "");
            // This local hides the account field, which is why the where clause below spells out
            // this.uid for the account and uses the local for msgUid.
            long uid = uids[i];
            // The ids are spliced in as numbers and no where arguments are bound. A folder name
            // that did not resolve gives folderId=0, which matches only rows filed under 0.
            String whereClause = "uid=" + this.uid + " and msgUid=" + uid + " and folderId="
                    + folderId;
            String table = EmailDbHelper.MailTable;
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.update(db, table, values, whereClause, null);
            } else {
                db.update(table, values, whereClause, null);
            }
        }
        return true;
    }

    /**
     * Does the same single-mail rewrite as one pass of updateMailsByUids, but selects the row
     * through a where clause built from the cached uid, mailId and the resolved folder id instead
     * of a msgUid.
     */
    public boolean updateMailByIndex(MailParser mp, String folderName, int mailId)
            throws Exception {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        int read = 0;
        ContentValues values = new ContentValues();
        if (mp.isNew()) {
            if (mp.isReply()) {
                read = ReadReplyStatus.READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.READ_NO_REPLY.getStatus();
            }
        } else {
            if (mp.isReply()) {
                read = ReadReplyStatus.NO_READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
            }
        }

        if (mp.isStar())
            values.put("isStar", 1);
        else
            values.put("isStar", 0);

        String toList = AddressUtils.toAddressString(mp
                .getMailAddress(""));
        String ccList = AddressUtils
                .toAddressString(mp.getMailAddress("cc"));
        String bccList = AddressUtils
                .toAddressString(mp.getMailAddress(""));
        values.put("cc", ccList);
        values.put("toAdd", toList);
        values.put("", bccList);
        values.put("body", mp.getMailContent());
        String content = HtmlUtils.htmlToText(mp
                .getMailContent(0));
        values.put("textBody", content);
        int isHtml = 0;
        if (mp.isHtml()) {
            isHtml = 1;
        }
        String attachTable = EmailDbHelper.AttachmentTable;
        String attachWhere = "msgId = ?";
        String[] attachArgs = {String.valueOf(mp.getMessageID())};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, attachTable, attachWhere, attachArgs);
        } else {
            db.delete(attachTable, attachWhere, attachArgs);
        }
        if (mp.hasAttach()) {
            values.put("isHasAttach", 1);
            insertAttachments(db, mp);
        } else {
            values.put("isHasAttach", 0);
        }

        values.put("isEnvelope", 0);
        values.put("isHtml", isHtml);
        values.put("attachmentId", "");
        values.put("isEnvelope", 0);
        values.put("isRead", read);
        values.put("action", 0);
        values.put("status", 0);
        values.put("", mp.getMessageNumber());
        values.put("error", "");
        String whereClause = "uid=" + uid + "" + mailId + " and folderId=" + folderId;
        String table = EmailDbHelper.MailTable;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, null);
        } else {
            db.update(table, values, whereClause, null);
        }
        return true;
    }

    /**
     * Single-mail version of updateMailsByUids. The parameter named uid is the message's msgUid,
     * while the account comes from this.uid for both the folder lookup and the where clause.
     */
    public boolean updateMailByUid(MailParser mp, String folderName, long uid)
            throws Exception {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int folderId = queryFolderId(this.uid, db, folderName);
        int read = 0;
        ContentValues values = new ContentValues();
        if (mp.isNew()) {
            if (mp.isReply()) {
                read = ReadReplyStatus.READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.READ_NO_REPLY.getStatus();
            }
        } else {
            if (mp.isReply()) {
                read = ReadReplyStatus.NO_READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
            }
        }

        if (mp.isStar())
            values.put("isStar", 1);
        else
            values.put("isStar", 0);

        String toList = AddressUtils.toAddressString(mp
                .getMailAddress(""));
        String ccList = AddressUtils
                .toAddressString(mp.getMailAddress("cc"));
        String bccList = AddressUtils
                .toAddressString(mp.getMailAddress(""));
        values.put("cc", ccList);
        values.put("toAdd", toList);
        values.put("", bccList);
        values.put("body", mp.getMailContent());
        String content = HtmlUtils.htmlToText(mp
                .getMailContent(0));
        values.put("textBody", content);
        int isHtml = 0;
        if (mp.isHtml()) {
            isHtml = 1;
        }

        String attachTable = EmailDbHelper.AttachmentTable;
        String attachWhere = "msgId = ?";
        String[] attachArgs = {String.valueOf(mp.getMessageID())};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, attachTable, attachWhere, attachArgs);
        } else {
            db.delete(attachTable, attachWhere, attachArgs);
        }
        if (mp.hasAttach()) {
            values.put("isHasAttach", 1);
            insertAttachments(db, mp);
        } else {
            values.put("isHasAttach", 0);
        }

        values.put("isEnvelope", 0);
        values.put("isHtml", isHtml);
        values.put("attachmentId", "");
        values.put("isEnvelope", 0);
        values.put("isRead", read);
        values.put("action", 0);
        values.put("status", 0);
        values.put("", mp.getMessageNumber());
        values.put("error", "");
        String whereClause = "uid=" + this.uid + " and msgUid=" + uid + " and folderId="
                + folderId;
        String table = EmailDbHelper.MailTable;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, null);
        } else {
            db.update(table, values, whereClause, null);
        }
        return true;
    }

    /**
     * Null input is ignored. Rows are matched on attachName only, so every stored attachment with
     * that file name gets the new local path, whichever mail it belongs to.
     */
    public void updateAttachmentPath(Attachment attachment) {
        if (attachment == null)
            return;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("localPath", attachment.getFilePath());
        String table = EmailDbHelper.AttachmentTable;
        String whereClause = "attachName = ?";
        String[] whereArgs = {attachment.getFileName()};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
        } else {
            db.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * One ContentValues is reused for all attachments. That works because all four keys are put
     * again on every pass, so no value carries over from the previous attachment. insertOrThrow
     * failures propagate and leave earlier attachments of the same mail stored.
     */
    private void insertAttachments(SQLiteDatabase db, MailParser mp)
            throws Exception {
        ContentValues values = new ContentValues();
        ArrayList<Attachment> attachs = mp.getAttachmentArrayList();
        if (!CollectionUtils.isEmpty(attachs))
            for (int i = 0; i < attachs.size(); i++) {
                Attachment attach = attachs.get(i);
                values.put("msgId", mp.getMessageID());
                values.put("attachName", attach.getFileName());
                values.put("localPath", attach.getFilePath());
                // remoteUrl holds "size" or "size,cid" for inline parts
                if (attach.isCid())
                    values.put("remoteUrl",
                            attach.getLongAttachSize() + "," + attach.getCid());
                else
                    values.put("remoteUrl", attach.getLongAttachSize() + "");
                // As an example, an inline part of 2048 bytes with cid img1 is stored as
                // 2048,img1, and a plain one as 2048. queryAttachments splits on the comma to
                // restore the size, the cid and the inline flag.
                String table = EmailDbHelper.AttachmentTable;
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.insertOrThrow(db, table, null, values);
                } else {
                    db.insertOrThrow(table, null, values);
                }
            }
    }

    /**
     * Lets a caller that already holds a handle, and possibly its own transaction, store one
     * envelope on that handle. The method always returns true, and failures arrive as exceptions.
     */
    public boolean saveMailWithDatabase(MailParser mp, String folderName,
                                        SQLiteDatabase db) throws Exception {
        saveEnvelope(mp, db, folderName);
        return true;
    }

    /**
     * Upserts only the header columns, matched on uid, folder and msgUid, and sets isEnvelope to
     * 1. The update path leaves body, cc, star and attachment columns alone. A mail whose body was
     * already stored therefore keeps it, and the readers still treat it as full because its body
     * is not empty.
     */
    private void saveEnvelope(MailParser mp, SQLiteDatabase db,
                              String folderName) throws Exception {
        int folderId = queryFolderId(uid, db, folderName);
        int read = 0;
        if (mp.isNew()) {
            if (mp.isReply()) {
                read = ReadReplyStatus.READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.READ_NO_REPLY.getStatus();
            }

        } else {
            if (mp.isReply()) {
                read = ReadReplyStatus.NO_READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
            }

        }

        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("folderId", folderId);
        values.put("subject", mp.getSubject());
        if (mp.getFrom() != null) {
            String fromAdd = AddressUtils.toAddressString(new InternetAddress[]{mp.getFrom()});

            values.put("fromAdd", fromAdd);
        } else {
            values.put("fromAdd", "");
        }
        String toList = AddressUtils.toAddressString(mp
                .getMailAddress(""));
        values.put("toAdd", toList);
        values.put("isEnvelope", 1);
        values.put("msgId", mp.getMessageID());
        // A new formatter is built per call, using the default time zone and locale, in the same
        // pattern the readers parse with. format needs a Date, so a parser without a sent date
        // makes this throw before anything is written.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String time = format.format(mp.getSentDate());

        values.put("dateTime", time);
        values.put("isRead", read);
        values.put("", mp.getMessageNumber());
        values.put("msgUid", mp.getUid());
        String sql = "";
        sql += EmailDbHelper.MailTable + " where uid='" + uid + "' and folderId='" + folderId + "' and msgUid='"
                + mp.getUid() + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        String table = EmailDbHelper.MailTable;
        // Zero matching rows, or no cursor at all, chooses the insert path. Any existing row is
        // updated in place, so duplicates are not created by repeated syncs.
        if (cur == null || cur.getCount() <= 0) {
            Object obj;
            if (db instanceof SQLiteDatabase) {
                obj = NBSSQLiteInstrumentation.insertOrThrow(db, table, null, values);
                // The logged value is the new row id returned by insertOrThrow. On the update path
                // it is the number of rows changed.
                LogUtil.info("insert email ", String.valueOf(obj));
            } else {
                obj = db.insertOrThrow(table, null, values);
                LogUtil.info("insert email ", String.valueOf(obj));
            }

        } else {
            Object obj;
            String whereClause = "uid = ? and folderId = ? and msgUid = ?";
            String[] whereArgs = {String.valueOf(uid), String.valueOf(folderId), String.valueOf(mp.getUid())};
            if (db instanceof SQLiteDatabase) {
                obj = NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
                LogUtil.info("update email ", String.valueOf(obj));
            } else {
                obj = db.update(table, values, whereClause, whereArgs);
                LogUtil.info("update email ", String.valueOf(obj));
            }
        }
        cur.close();
    }

    /**
     * Writes the same header columns and upsert rule as saveEnvelope, but sets isEnvelope to 0.
     * Body, cc, plain text and attachments are not written here, so a new row from this path has
     * an empty body and isEnvelope 0, and the readers treat it as a full mail.
     */
    private void saveMailBody(MailParser mp, SQLiteDatabase db,
                              String folderName) throws Exception {
        int folderId = queryFolderId(uid, db, folderName);
        int read = 0;
        if (mp.isNew()) {
            if (mp.isReply()) {
                read = ReadReplyStatus.READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.READ_NO_REPLY.getStatus();
            }

        } else {
            if (mp.isReply()) {
                read = ReadReplyStatus.NO_READ_REPLY.getStatus();
            } else {
                read = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
            }
        }

        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("folderId", folderId);
        values.put("subject", mp.getSubject());
        if (mp.getFrom() != null) {
            String fromAdd = AddressUtils.toAddressString(new InternetAddress[]{mp.getFrom()});

            values.put("fromAdd", fromAdd);
        } else {
            values.put("fromAdd", "");
        }
        String toList = AddressUtils.toAddressString(mp
                .getMailAddress(""));
        values.put("toAdd", toList);
        values.put("isEnvelope", 0);
        values.put("msgId", mp.getMessageID());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String time = format.format(mp.getSentDate());

        values.put("dateTime", time);
        values.put("isRead", read);
        values.put("", mp.getMessageNumber());
        values.put("msgUid", mp.getUid());
        String sql = "";
        sql += EmailDbHelper.MailTable + " where uid='" + uid + "' and folderId='" + folderId + "' and msgUid='"
                + mp.getUid() + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }
        String table = EmailDbHelper.MailTable;
        if (cur == null || cur.getCount() <= 0) {
            Object obj;
            if (db instanceof SQLiteDatabase) {
                obj = NBSSQLiteInstrumentation.insertOrThrow(db, table, null, values);
                LogUtil.info("insert email ", String.valueOf(obj));
            } else {
                obj = db.insertOrThrow(table, null, values);
                LogUtil.info("insert email ", String.valueOf(obj));
            }

        } else {
            Object obj;
            String whereClause = "uid = ? and folderId = ? and msgUid = ?";
            String[] whereArgs = {String.valueOf(uid), String.valueOf(folderId), String.valueOf(mp.getUid())};
            if (db instanceof SQLiteDatabase) {
                obj = NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
                LogUtil.info("update email ", String.valueOf(obj));
            } else {
                obj = db.update(table, values, whereClause, whereArgs);
                LogUtil.info("update email ", String.valueOf(obj));
            }
        }
        cur.close();
    }

    /**
     * Deletes by mail row id only. Attachment rows, which are keyed by message id, stay in place.
     * The method always returns true.
     */
    public boolean deleteMail(int mailId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "";
        sql += EmailDbHelper.MailTable + " where mailID='" + mailId + "'";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
        return true;
    }

    /**
     * Combines isread with the mail's reply flag. For example, replied with isread 1 becomes
     * READ_REPLY, and not replied with isread 0 becomes NO_READ_NO_REPLY. Any other isread value
     * is stored unchanged. The row is chosen through a where clause built from getMailID, and the
     * method always returns true.
     */
    public boolean updateReadStatus(Email mail, int isread) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int value = isread;

        ContentValues values = new ContentValues();
        if (mail.isReplysign()) {
            if (isread == 1) {
                value = ReadReplyStatus.READ_REPLY.getStatus();
            } else if (isread == 0) {
                value = ReadReplyStatus.NO_READ_REPLY.getStatus();
            }
        } else {
            if (isread == 1) {
                value = ReadReplyStatus.READ_NO_REPLY.getStatus();
            } else if (isread == 0) {
                value = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
            }
        }
        values.put("isRead", value);
        String whereClause = "" + mail.getMailID();
        String table = EmailDbHelper.MailTable;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, null);
        } else {
            db.update(table, values, whereClause, null);
        }
        return true;
    }

    /**
     * Same status mapping as updateReadStatus. The where clause is built from the mail's message
     * number instead of its row id.
     */
    public boolean updateReadStatusByMessageNum(Email mail, int isread) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int value = isread;

        ContentValues values = new ContentValues();
        if (mail.isReplysign()) {
            if (isread == 1) {
                value = ReadReplyStatus.READ_REPLY.getStatus();
            } else if (isread == 0) {
                value = ReadReplyStatus.NO_READ_REPLY.getStatus();
            }
        } else {
            if (isread == 1) {
                value = ReadReplyStatus.READ_NO_REPLY.getStatus();
            } else if (isread == 0) {
                value = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
            }
        }
        values.put("isRead", value);
        String whereClause = "" + mail.getMessageNum();
        String table = EmailDbHelper.MailTable;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, null);
        } else {
            db.update(table, values, whereClause, null);
        }
        return true;
    }

    /**
     * msgUids is spliced into not in(...) as raw SQL, so it must already be a comma-separated list
     * of values. For example, 101,102,105 keeps those three rows of the folder and deletes every
     * other row of the current account there. Attachment rows are not removed.
     */
    public boolean deleteMailsNotIn(String msgUids, String folderName)
            throws Exception {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        sql += "delete from " + EmailDbHelper.MailTable + " where uid='" + uid + "'" + " and folderId='"
                + folderId + "' and msgUid not in(" + msgUids + ")";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
        return true;
    }

    /**
     * Returns every mail of the folder, newest first, with no paging.
     */
    public List<Email> getLocalMails(String folderName) throws Exception {
        List<Email> mailParsers = queryAllMails(folderName);
        LogUtil.debug("db_msg", "get local success ");
        return mailParsers;
    }

    public List<Email> loadMails(String folderName, int index, boolean totalCount)
            throws Exception {
        List<Email> mailParsers = queryMailPageOrAll(folderName, index,
                totalCount);
        return mailParsers;
    }

    public List<Email> loadMailPage(String folderName, int offset)
            throws Exception {
        return queryMailPage(folderName, offset);
    }

    /**
     * offset counts rows, not pages, and each call returns at most AppConfig.pageSize rows. For
     * example, with pageSize 20 and offset 40 the result is the 41st to 60th newest mails of the
     * folder.
     */
    private List<Email> queryMailPage(String folderName, int offset)
            throws Exception {
        List<Email> mailParsers = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        sql += uid + "' and folderId='" + folderId + "'";

        String selSql = "select * from " + EmailDbHelper.MailTable + sql
                + "  order by dateTime desc " + " limit '"
                + AppConfig.pageSize + "' offset '" + offset + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }

        int count = cur.getCount();
        if (cur == null || count == 0) {
            cur.close();
        }
        if (cur.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                Email msg = new Email();
                // The row-to-Email mapping below is repeated in every mail reader in this class.
                // Header fields come from each row; body fields only come from rows that are not
                // envelope-only.
                msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                String addAdd = cur.getString(cur.getColumnIndex("fromAdd"));
                if (!TextUtils.isEmpty(addAdd)) {
                    // InternetAddress parses the stored sender string and throws AddressException
                    // if it is malformed. That exception propagates through the throws clause and
                    // aborts the whole page.
                    msg.setFrom(new InternetAddress(addAdd));
                }

                msg.setTo(AddressUtils.parseAddresses(cur
                        .getString(cur.getColumnIndex("toAdd"))));
                msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateTime = cur.getString(cur.getColumnIndex("dateTime"));
                // dateTime must match the pattern saveEnvelope wrote. A row with other text makes
                // parse throw ParseException for the whole call.
                msg.setSentdate(format.parse(dateTime));
                msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));

                String body = cur.getString(cur
                        .getColumnIndex("body"));
                String textBody = cur.getString(cur
                        .getColumnIndex("textBody"));
                int len = cur.getInt(cur.getColumnIndex("isEnvelope"));
                int isread = cur.getInt(cur.getColumnIndex("isRead"));
                // Only the four combined status codes set seen and reply. Any other stored value
                // leaves the Email defaults in place.
                if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY
                        .getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(false);
                } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(false);
                }
                // A row counts as envelope-only only when isEnvelope is non-zero and body is
                // empty. Its cc, bcc, content, HTML, star and attachment fields are then left at
                // their defaults.
                if ((len != 0)
                        && (TextUtils.isEmpty(body))) {
                    msg.setEnvelope(true);
                } else {
                    msg.setEnvelope(false);
                    String ccstr = cur.getString(cur.getColumnIndex("cc"));
                    msg.setCc(AddressUtils.parseAddresses(ccstr));
                    String bcc = cur
                            .getString(cur.getColumnIndex(""));
                    msg.setBcc(AddressUtils.parseAddresses(bcc));
                    msg.setContent(body);
                    int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                    if (isHtml == 1) {
                        // textBody already holds htmlToText output from the updaters. For HTML
                        // rows it is passed through htmlToText again, while plain rows use it as
                        // stored.
                        msg.setTextContent(HtmlUtils.htmlToText(textBody));
                        msg.setHtml(true);
                    } else {
                        msg.setTextContent(textBody);
                        msg.setHtml(false);
                    }
                    int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                    if (isStar == 1) {
                        msg.setStar(true);
                    } else {
                        msg.setStar(false);
                    }
                    int hasAttachment = cur.getInt(cur
                            .getColumnIndex("isHasAttach"));
                    if (hasAttachment == 1) {
                        msg.setHasAttachment(true);
                        // Attachments are looked up by message id. Two stored rows sharing a
                        // Message-ID, such as the same mail in two folders, get the same
                        // attachment list.
                        ArrayList<Attachment> attachList = queryAttachments(db,
                                msg.getMessageId());
                        msg.setAttachmentList(attachList);
                    } else {
                        msg.setHasAttachment(false);
                    }
                }
                mailParsers.add(msg);
                cur.moveToNext();
            }
        }
        cur.close();
        return mailParsers;
    }

    /**
     * Returns null, not an empty list, for an empty search word. The search type picks the
     * columns: subject alone, sender, recipients, or subject, sender, recipients, plain text and
     * body together. Matching uses LIKE with the word wrapped in percent signs, which in SQLite
     * matches a substring and ignores case only for ASCII letters.
     */
    public List<Email> searchMails(String folderName, String searchWord, int valueSearch) throws Exception {
        List<Email> mailParsers = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        String selSql;

        if (TextUtils.isEmpty(searchWord)) {
            return null;
        } else {
            // Doubling single quotes keeps the word inside its SQL string literal. For example,
            // it's becomes it''s. Percent signs and underscores in the word are left as they are,
            // so they act as LIKE wildcards.
            String word = searchWord.replace("'", "''");
            if (valueSearch == TypeSearch.SUBJECT.getType()) {
                // 搜索主题
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and subject like '%" + word + "%'";
            } else if (valueSearch == TypeSearch.ALL.getType()) {
                // 搜索全部
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and (subject like '%" + word + "%'"
                        + "or fromAdd like '%" + word + "%'"
                        + "or toAdd like '%" + word + "%'"
                        + "or textBody like '%" + word + "%'"
                        + "or body like '%" + word + "%')";
            } else if (valueSearch == TypeSearch.RECIPIENT.getType()) {
                // 收件人
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and toAdd like '%" + word + "%'";
            } else if (valueSearch == TypeSearch.SENDER.getType()) {
                // 发件人
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and fromAdd like '%" + word + "%'";
            } else {
                selSql = null;
            }

            // Results are ordered newest first and are not paged, so a broad word returns every
            // matching row of the folder.
            sql = "select * from " + EmailDbHelper.MailTable + selSql
                    + "  order by dateTime desc ";

            Cursor cur;
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cur = db.rawQuery(sql, null);
            }

            int count = cur.getCount();
            if (cur == null || count == 0) {
                cur.close();
            }
            if (cur.moveToFirst()) {
                for (int i = 0; i < count; i++) {
                    Email msg = new Email();
                    msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                    msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                    msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                    msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                    msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                    String addAdd = cur.getString(cur
                            .getColumnIndex("fromAdd"));
                    if (!TextUtils.isEmpty(addAdd)) {
                        msg.setFrom(new InternetAddress(addAdd));
                    }

                    msg.setTo(AddressUtils.parseAddresses(cur.getString(cur
                            .getColumnIndex("toAdd"))));
                    msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    String dateTime = cur.getString(cur
                            .getColumnIndex("dateTime"));
                    msg.setSentdate(format.parse(dateTime));
                    msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
                    int len = cur.getInt(cur.getColumnIndex("isEnvelope"));
                    int isread = cur.getInt(cur.getColumnIndex("isRead"));
                    String body = cur.getString(cur
                            .getColumnIndex("body"));
                    if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                        msg.setSeen(true);
                        msg.setReplysign(true);
                    } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                        msg.setSeen(false);
                        msg.setReplysign(true);
                    } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
                        msg.setSeen(false);
                        msg.setReplysign(false);
                    } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                        msg.setSeen(true);
                        msg.setReplysign(false);
                    }
                    if ((len != 0)
                            && (TextUtils.isEmpty(body))) {
                        msg.setEnvelope(true);
                    } else {
                        msg.setEnvelope(false);
                        String ccstr = cur.getString(cur
                                .getColumnIndex("cc"));
                        msg.setCc(AddressUtils.parseAddresses(ccstr));
                        String bcc = cur
                                .getString(cur.getColumnIndex(""));
                        msg.setBcc(AddressUtils.parseAddresses(bcc));
                        msg.setContent(body);
                        String textBody = cur.getString(cur
                                .getColumnIndex("textBody"));
                        int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                        if (isHtml == 1) {
                            msg.setTextContent(HtmlUtils.htmlToText(textBody));
                            msg.setHtml(true);
                        } else {
                            msg.setTextContent(textBody);
                            msg.setHtml(false);
                        }
                        int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                        if (isStar == 1) {
                            msg.setStar(true);
                        } else {
                            msg.setStar(false);
                        }
                        int hasAttachment = cur.getInt(cur
                                .getColumnIndex("isHasAttach"));
                        if (hasAttachment == 1) {
                            msg.setHasAttachment(true);
                            ArrayList<Attachment> attachList = queryAttachments(db,
                                    msg.getMessageId());
                            msg.setAttachmentList(attachList);
                        } else {
                            msg.setHasAttachment(false);
                        }
                    }
                    mailParsers.add(msg);
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return mailParsers;
    }

    /**
     * Same search as searchMails but also requires isStar = 1, which only updateStarStatus and the
     * full-mail updaters set. It returns null for an empty word.
     */
    public List<Email> searchStarredMails(String folderName, String searchWord, int valueSearch) throws Exception {
        List<Email> mailParsers = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        String selSql;

        if (TextUtils.isEmpty(searchWord)) {
            return null;
        } else {
            // Quote doubling works as in searchMails, so for example a'b is searched as the SQL
            // literal a''b.
            String word = searchWord.replace("'", "''");
            if (valueSearch == TypeSearch.SUBJECT.getType()) {
                // 搜索主题
                selSql = " where uid='" + uid + "'" + " and folderId='" + folderId + "' and isStar = 1"
                        + " and subject like '%" + word + "%'";
            } else if (valueSearch == TypeSearch.ALL.getType()) {
                // 搜索全部
                selSql = " where uid='" + uid + "'" + " and folderId='" + folderId + "' and isStar = 1"
                        + " and (subject like '%" + word + "%'"
                        + "or fromAdd like '%" + word + "%'"
                        + "or toAdd like '%" + word + "%'"
                        + "or textBody like '%" + word + "%'"
                        + "or body like '%" + word + "%')";
            } else if (valueSearch == TypeSearch.RECIPIENT.getType()) {
                // 收件人
                selSql = " where uid='" + uid + "'" + " and folderId='" + folderId + "' and isStar = 1"
                        + " and toAdd like '%" + word + "%'";
            } else if (valueSearch == TypeSearch.SENDER.getType()) {
                // 发件人
                selSql = " where uid='" + uid + "'" + " and folderId='" + folderId + "' and isStar = 1"
                        + " and fromAdd like '%" + word + "%'";
            } else {
                selSql = null;
            }

            sql = "select * from " + EmailDbHelper.MailTable + selSql
                    + "  order by dateTime desc ";

            Cursor cur;
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cur = db.rawQuery(sql, null);
            }

            int count = cur.getCount();
            if (count == 0) {
                cur.close();
            }
            if (cur.moveToFirst()) {
                for (int i = 0; i < count; i++) {
                    Email msg = new Email();
                    msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                    msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                    msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                    msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                    msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                    String addAdd = cur.getString(cur
                            .getColumnIndex("fromAdd"));
                    if (!TextUtils.isEmpty(addAdd)) {
                        msg.setFrom(new InternetAddress(addAdd));
                    }

                    msg.setTo(AddressUtils.parseAddresses(cur.getString(cur
                            .getColumnIndex("toAdd"))));
                    msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    String dateTime = cur.getString(cur
                            .getColumnIndex("dateTime"));
                    msg.setSentdate(format.parse(dateTime));
                    msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
                    int len = cur.getInt(cur.getColumnIndex("isEnvelope"));

                    int isread = cur.getInt(cur.getColumnIndex("isRead"));
                    String body = cur.getString(cur
                            .getColumnIndex("body"));
                    if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                        msg.setSeen(true);
                        msg.setReplysign(true);
                    } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                        msg.setSeen(false);
                        msg.setReplysign(true);
                    } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
                        msg.setSeen(false);
                        msg.setReplysign(false);
                    } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                        msg.setSeen(true);
                        msg.setReplysign(false);
                    }

                    if ((len != 0)
                            && (TextUtils.isEmpty(body))) {
                        msg.setEnvelope(true);
                    } else {
                        msg.setEnvelope(false);
                        String ccstr = cur.getString(cur
                                .getColumnIndex("cc"));
                        msg.setCc(AddressUtils.parseAddresses(ccstr));
                        String bcc = cur
                                .getString(cur.getColumnIndex(""));
                        msg.setBcc(AddressUtils.parseAddresses(bcc));
                        msg.setContent(body);
                        String textBody = cur.getString(cur
                                .getColumnIndex("textBody"));
                        int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                        if (isHtml == 1) {
                            msg.setTextContent(HtmlUtils.htmlToText(textBody));
                            msg.setHtml(true);
                        } else {
                            msg.setTextContent(textBody);
                            msg.setHtml(false);
                        }
                        int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                        if (isStar == 1) {
                            msg.setStar(true);
                        } else {
                            msg.setStar(false);
                        }
                        int hasAttachment = cur.getInt(cur
                                .getColumnIndex("isHasAttach"));
                        if (hasAttachment == 1) {
                            msg.setHasAttachment(true);
                            ArrayList<Attachment> attachList = queryAttachments(db,
                                    msg.getMessageId());
                            msg.setAttachmentList(attachList);
                        } else {
                            msg.setHasAttachment(false);
                        }
                    }
                    mailParsers.add(msg);
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return mailParsers;
    }

    /**
     * Same search as searchMails but restricted to the two unread codes, NO_READ_NO_REPLY and
     * NO_READ_REPLY. Replied and unreplied unread mails are both included.
     */
    public List<Email> searchUnreadMails(String folderName, String searchWord, int valueSearch) throws Exception {
        List<Email> mailParsers = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        String selSql;

        if (TextUtils.isEmpty(searchWord)) {
            return null;
        } else {
            String word = searchWord.replace("'", "''");
            if (valueSearch == TypeSearch.SUBJECT.getType()) {
                // 搜索主题
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and subject like '%" + word + "%'and "
                        + "( isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus()
                        + "' or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus()
                        + "')";
            } else if (valueSearch == TypeSearch.ALL.getType()) {
                // 搜索全部
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and (subject like '%" + word + "%'"
                        + "or fromAdd like '%" + word + "%'"
                        + "or toAdd like '%" + word + "%'"
                        + "or textBody like '%" + word + "%'"
                        + "or body like '%" + word + "%')"
                        + "and ( isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus()
                        + "' or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus()
                        + "')";
            } else if (valueSearch == TypeSearch.RECIPIENT.getType()) {
                // 收件人
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and toAdd like '%" + word + "%'and "
                        + "( isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus()
                        + "' or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus()
                        + "')";
            } else if (valueSearch == TypeSearch.SENDER.getType()) {
                // 发件人
                selSql = " where uid='" + uid + "' and folderId='" + folderId + "'"
                        + "and fromAdd like '%" + word + "%'and "
                        + "( isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus()
                        + "' or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus()
                        + "')";
            } else {
                selSql = null;
            }

            sql = "select * from " + EmailDbHelper.MailTable + selSql
                    + "  order by dateTime desc ";

            Cursor cur;
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cur = db.rawQuery(sql, null);
            }

            // The same row mapping as the other readers follows, so unread envelope-only rows are
            // returned without body fields.
            int count = cur.getCount();
            if (count == 0) {
                cur.close();
            }
            if (cur.moveToFirst()) {
                for (int i = 0; i < count; i++) {
                    Email msg = new Email();
                    msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                    msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                    msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                    msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                    msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                    String addAdd = cur.getString(cur
                            .getColumnIndex("fromAdd"));
                    if (!TextUtils.isEmpty(addAdd)) {
                        msg.setFrom(new InternetAddress(addAdd));
                    }

                    msg.setTo(AddressUtils.parseAddresses(cur.getString(cur
                            .getColumnIndex("toAdd"))));
                    msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    String dateTime = cur.getString(cur
                            .getColumnIndex("dateTime"));
                    msg.setSentdate(format.parse(dateTime));
                    msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
                    int len = cur.getInt(cur.getColumnIndex("isEnvelope"));

                    int isread = cur.getInt(cur.getColumnIndex("isRead"));
                    String body = cur.getString(cur
                            .getColumnIndex("body"));
                    if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                        msg.setSeen(true);
                        msg.setReplysign(true);
                    } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                        msg.setSeen(false);
                        msg.setReplysign(true);
                    } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
                        msg.setSeen(false);
                        msg.setReplysign(false);
                    } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                        msg.setSeen(true);
                        msg.setReplysign(false);
                    }

                    if ((len != 0)
                            && (TextUtils.isEmpty(body))) {
                        msg.setEnvelope(true);
                    } else {
                        msg.setEnvelope(false);
                        String ccstr = cur.getString(cur
                                .getColumnIndex("cc"));
                        msg.setCc(AddressUtils.parseAddresses(ccstr));
                        String bcc = cur
                                .getString(cur.getColumnIndex(""));
                        msg.setBcc(AddressUtils.parseAddresses(bcc));
                        msg.setContent(body);
                        String textBody = cur.getString(cur
                                .getColumnIndex("textBody"));
                        int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                        if (isHtml == 1) {
                            msg.setTextContent(HtmlUtils.htmlToText(textBody));
                            msg.setHtml(true);
                        } else {
                            msg.setTextContent(textBody);
                            msg.setHtml(false);
                        }
                        int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                        if (isStar == 1) {
                            msg.setStar(true);
                        } else {
                            msg.setStar(false);
                        }
                        int hasAttachment = cur.getInt(cur
                                .getColumnIndex("isHasAttach"));
                        if (hasAttachment == 1) {
                            msg.setHasAttachment(true);
                            ArrayList<Attachment> attachList = queryAttachments(db,
                                    msg.getMessageId());
                            msg.setAttachmentList(attachList);
                        } else {
                            msg.setHasAttachment(false);
                        }
                    }
                    mailParsers.add(msg);
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return mailParsers;
    }

    /**
     * Filters in memory after loading the whole folder, rather than in SQL. The star flag is only
     * read for rows with a body, so envelope-only rows keep the Email default. The result is an
     * empty list, never null.
     */
    public List<Email> getStarredMails(String folderName) throws Exception {
        List<Email> mailParsers = queryAllMails(folderName);
        List<Email> specials = new ArrayList<>();
        if (mailParsers == null || mailParsers.size() == 0) {
            return specials;
        }
        for (int i = 0; i < mailParsers.size(); i++) {
            Email mp = mailParsers.get(i);
            if (mp.isStar()) {
                specials.add(mp);
            }
        }
        return specials;
    }

    /**
     * True when the current account's resolved folder holds at least one mail row. An unknown
     * folder name resolves to 0 and only finds rows filed under 0.
     */
    public boolean hasMails(String folderName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String selSql = "";
        selSql += EmailDbHelper.MailTable + " where uid = '" + uid +
                "' and folderId = '" + folderId + "'";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }

        boolean ret;
        if (cur == null || cur.getCount() == 0) {
            ret = false;
            cur.close();
        } else {
            ret = true;
            cur.close();
        }
        return ret;
    }

    /**
     * Keeps mails whose seen flag is false after decoding. Rows with a status code outside the
     * four known ones keep Email's default for that flag. The result is an empty list when the
     * folder has no mail.
     */
    public List<Email> getUnreadMails(String folderName) throws Exception {
        List<Email> mailParsers = queryAllMails(folderName);
        List<Email> unreads = new ArrayList<>();
        if (mailParsers == null || mailParsers.size() == 0) {
            return unreads;
        }
        for (int i = 0; i < mailParsers.size(); i++) {
            Email mp = mailParsers.get(i);
            if (!mp.isSeen()) {
                unreads.add(mp);
            }
        }
        return unreads;
    }

    /**
     * index means different things in the two modes. With pageSize 20 and index 3, totalCount true
     * returns the newest 60 rows, pages 0 to 2 together. totalCount false returns rows 61 to 80,
     * the single zero-based page 3.
     */
    private List<Email> queryMailPageOrAll(String folderName, int index,
                                           boolean totalCount) throws Exception {
        List<Email> mailParsers = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        sql += uid + "' and folderId='" + folderId + "'";
        String selSql;
        if (totalCount) {
            selSql = "select * from " + EmailDbHelper.MailTable + sql
                    + "  order by dateTime desc " + " limit '"
                    + AppConfig.pageSize * index + "'";
        } else {
            selSql = "select * from " + EmailDbHelper.MailTable + sql
                    + "  order by dateTime desc " + " limit '"
                    + AppConfig.pageSize + "' offset '" + AppConfig.pageSize * index + "'";
        }

        // The query is logged at debug level for the cumulative load and at info level for the
        // single page.
        if (totalCount) {
            LogUtil.debug("MailInfoModel", "sql=== " + selSql);
        } else {
            LogUtil.info("MailInfoModel", "sql=== " + selSql);
        }
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }

        int count = cur.getCount();
        if (cur == null || count == 0) {
            cur.close();
        }
        if (cur.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                Email msg = new Email();
                msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                String addAdd = cur.getString(cur.getColumnIndex("fromAdd"));
                if (!TextUtils.isEmpty(addAdd)) {
                    msg.setFrom(new InternetAddress(addAdd));
                }

                msg.setTo(AddressUtils.parseAddresses(cur
                        .getString(cur.getColumnIndex("toAdd"))));
                msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateTime = cur.getString(cur.getColumnIndex("dateTime"));
                msg.setSentdate(format.parse(dateTime));
                msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
                String body = cur.getString(cur
                        .getColumnIndex("body"));
                String textBody = cur.getString(cur
                        .getColumnIndex("textBody"));
                // isEnvelope is read into len, which the envelope test below uses together with an
                // empty body.
                int len = cur.getInt(cur.getColumnIndex("isEnvelope"));

                int isread = cur.getInt(cur.getColumnIndex("isRead"));
                if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(false);
                } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(false);
                }

                if ((len != 0)
                        && (TextUtils.isEmpty(body))) {
                    msg.setEnvelope(true);
                } else {
                    msg.setEnvelope(false);
                    String ccstr = cur.getString(cur.getColumnIndex("cc"));
                    msg.setCc(AddressUtils.parseAddresses(ccstr));
                    String bcc = cur
                            .getString(cur.getColumnIndex(""));
                    msg.setBcc(AddressUtils.parseAddresses(bcc));
                    msg.setContent(body);
                    int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                    if (isHtml == 1) {
                        msg.setTextContent(HtmlUtils.htmlToText(textBody));
                        msg.setHtml(true);
                    } else {
                        msg.setTextContent(textBody);
                        msg.setHtml(false);
                    }
                    int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                    if (isStar == 1) {
                        msg.setStar(true);
                    } else {
                        msg.setStar(false);
                    }
                    int hasAttachment = cur.getInt(cur
                            .getColumnIndex("isHasAttach"));
                    if (hasAttachment == 1) {
                        msg.setHasAttachment(true);
                        ArrayList<Attachment> attachList = queryAttachments(db,
                                msg.getMessageId());
                        msg.setAttachmentList(attachList);
                    } else {
                        msg.setHasAttachment(false);
                    }

                }
                mailParsers.add(msg);
                cur.moveToNext();
            }
        }
        cur.close();
        return mailParsers;
    }

    /**
     * Loads every row of the folder, newest first, with the full mapping including attachments.
     * getLocalMails, getStarredMails and getUnreadMails all build on it.
     */
    private List<Email> queryAllMails(String folderName) throws Exception {
        List<Email> mailParsers = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String sql = "";
        sql += uid + "' and folderId='" + folderId + "'";
        String selSql = "select * from " + EmailDbHelper.MailTable + sql
                + "  order by dateTime desc ";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }

        int count = cur.getCount();
        if (cur == null || count == 0) {
            cur.close();
        }
        if (cur.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                Email msg = new Email();
                msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                String addAdd = cur.getString(cur.getColumnIndex("fromAdd"));
                if (!TextUtils.isEmpty(addAdd)) {
                    msg.setFrom(new InternetAddress(addAdd));
                }

                msg.setTo(AddressUtils.parseAddresses(cur.getString(cur
                        .getColumnIndex("toAdd"))));
                msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateTime = cur.getString(cur.getColumnIndex("dateTime"));
                msg.setSentdate(format.parse(dateTime));
                msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
                int len = cur.getInt(cur.getColumnIndex("isEnvelope"));
                int isread = cur.getInt(cur.getColumnIndex("isRead"));
                String body = cur.getString(cur
                        .getColumnIndex("body"));
                if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(false);
                } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(false);
                }

                if ((len != 0)
                        && (TextUtils.isEmpty(body))) {
                    msg.setEnvelope(true);
                } else {
                    msg.setEnvelope(false);
                    String ccstr = cur.getString(cur.getColumnIndex("cc"));
                    msg.setCc(AddressUtils.parseAddresses(ccstr));
                    String bcc = cur
                            .getString(cur.getColumnIndex(""));
                    msg.setBcc(AddressUtils.parseAddresses(bcc));
                    msg.setContent(body);
                    String textBody = cur.getString(cur
                            .getColumnIndex("textBody"));
                    int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                    if (isHtml == 1) {
                        msg.setTextContent(HtmlUtils.htmlToText(textBody));
                        msg.setHtml(true);
                    } else {
                        msg.setTextContent(textBody);
                        msg.setHtml(false);
                    }
                    int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                    if (isStar == 1) {
                        msg.setStar(true);
                    } else {
                        msg.setStar(false);
                    }
                    int hasAttachment = cur.getInt(cur
                            .getColumnIndex("isHasAttach"));
                    if (hasAttachment == 1) {
                        msg.setHasAttachment(true);
                        ArrayList<Attachment> attachList = queryAttachments(db,
                                msg.getMessageId());
                        msg.setAttachmentList(attachList);
                    } else {
                        msg.setHasAttachment(false);
                    }

                }
                mailParsers.add(msg);
                cur.moveToNext();
            }
        }
        cur.close();
        return mailParsers;
    }

    /**
     * Rebuilds Attachment beans for one message id from the remoteUrl encoding written by
     * insertAttachments. For example, 2048,img1 gives size 2048, cid img1 and the inline flag,
     * while 2048 alone gives only the size. An empty value leaves the size at its default.
     * Non-numeric size text makes Long.valueOf throw NumberFormatException.
     */
    private ArrayList<Attachment> queryAttachments(SQLiteDatabase db,
                                                   String id) {
        ArrayList<Attachment> arrayList = new ArrayList<>();
        String sql = "";
        sql += id + "'";
        String selSql = "select * from " + EmailDbHelper.AttachmentTable + sql + " ";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }
        int count = cur.getCount();
        if (cur == null || count == 0) {
            cur.close();
        }
        if (cur.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                Attachment att = new Attachment();
                att.setFileName(cur.getString(cur.getColumnIndex("attachName")));
                att.setFilePath(cur.getString(cur.getColumnIndex("localPath")));
                String size = cur.getString(cur.getColumnIndex("remoteUrl"));
                // Only the first two comma-separated parts are used, so in a value like 10,a,b the
                // cid is a.
                if (!TextUtils.isEmpty(size) && size.contains(",")) {
                    att.setAttachSize(Long.valueOf(size.split(",")[0]));
                    att.setCid(size.split(",")[1]);
                    att.setCid(true);
                } else if (!TextUtils.isEmpty(size) && !size.contains(",")) {
                    att.setAttachSize(Long.valueOf(size));
                }
                arrayList.add(att);
                cur.moveToNext();
            }
        }
        cur.close();
        return arrayList;
    }

    /**
     * Always returns an Email; when no row matches it is a blank bean rather than null. If several
     * rows match, later rows overwrite the fields. Only the attachment flag is set here; the
     * attachment list itself is not loaded.
     */
    public Email getMailDetail(String mailId) throws Exception {
        Email msg = new Email();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "";
        sql += mailId + "'";

        String selSql = "select * from " + EmailDbHelper.MailTable + sql;
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }
        int count = cur.getCount();
        if (cur == null || count == 0) {
            cur.close();
        }
        if (cur.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
                String addAdd = cur.getString(cur.getColumnIndex("fromAdd"));
                if (!TextUtils.isEmpty(addAdd)) {
                    msg.setFrom(new InternetAddress(addAdd));
                }

                msg.setTo(AddressUtils.parseAddresses(cur.getString(cur
                        .getColumnIndex("toAdd"))));
                msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateTime = cur.getString(cur.getColumnIndex("dateTime"));
                msg.setSentdate(format.parse(dateTime));
                int len = cur.getInt(cur.getColumnIndex("isEnvelope"));

                int isread = cur.getInt(cur.getColumnIndex("isRead"));
                String body = cur.getString(cur
                        .getColumnIndex("body"));

                if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(false);
                } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(false);
                }
                if ((len != 0)
                        && (TextUtils.isEmpty(body))) {
                    msg.setEnvelope(true);
                } else {
                    msg.setEnvelope(false);
                    String ccstr = cur.getString(cur.getColumnIndex("cc"));
                    msg.setCc(AddressUtils.parseAddresses(ccstr));
                    String bcc = cur
                            .getString(cur.getColumnIndex(""));
                    msg.setBcc(AddressUtils.parseAddresses(bcc));
                    msg.setContent(body);
                    String textBody = cur.getString(cur
                            .getColumnIndex("textBody"));
                    int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                    if (isHtml == 1) {
                        msg.setTextContent(HtmlUtils.htmlToText(textBody));
                        msg.setHtml(true);
                    } else {
                        msg.setTextContent(textBody);
                        msg.setHtml(false);
                    }
                    int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                    if (isStar == 1) {
                        msg.setStar(true);
                    } else {
                        msg.setStar(false);
                    }
                    int hasAttachment = cur.getInt(cur
                            .getColumnIndex("isHasAttach"));
                    if (hasAttachment == 1) {
                        msg.setHasAttachment(true);
                    } else {
                        msg.setHasAttachment(false);
                    }
                }
                cur.moveToNext();
            }
        }
        cur.close();
        return msg;
    }

    /**
     * When the folder has no row for this msgUid, the returned bean is empty but marked as an
     * envelope. Callers can therefore treat it as a mail whose body still has to be fetched. When
     * a row exists, the mapping matches the list readers, attachments included.
     */
    public Email getMailByUid(long msgUid, String folderName) throws Exception {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        Email msg = new Email();
        String sql = "";
        sql += uid + "'" + " " + " and folderId = '" + folderId + "'" + " " + " and msgUid = '" + msgUid + "'";
        String selSql = "select * from MailTable" + sql;

        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }

        int count = cur.getCount();
        if (count == 0) {
            cur.close();
            msg.setEnvelope(true);
        }
        if (cur.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                msg.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
                msg.setUid(cur.getInt(cur.getColumnIndex("uid")));
                msg.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
                msg.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
                msg.setMessageNum(cur.getInt(cur.getColumnIndex("")));
                msg.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
                String addAdd = cur.getString(cur.getColumnIndex("fromAdd"));
                if (!TextUtils.isEmpty(addAdd)) {
                    msg.setFrom(new InternetAddress(addAdd));
                }

                msg.setTo(AddressUtils.parseAddresses(cur.getString(cur
                        .getColumnIndex("toAdd"))));
                msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateTime = cur.getString(cur.getColumnIndex("dateTime"));
                msg.setSentdate(format.parse(dateTime));
                int len = cur.getInt(cur.getColumnIndex("isEnvelope"));

                int isread = cur.getInt(cur.getColumnIndex("isRead"));
                String body = cur.getString(cur
                        .getColumnIndex("body"));
                if (isread == ReadReplyStatus.READ_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(true);
                } else if (isread == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
                    msg.setSeen(false);
                    msg.setReplysign(false);
                } else if (isread == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
                    msg.setSeen(true);
                    msg.setReplysign(false);
                }

                if ((len != 0)
                        && (TextUtils.isEmpty(body))) {
                    msg.setEnvelope(true);
                } else {
                    msg.setEnvelope(false);
                    String ccstr = cur.getString(cur.getColumnIndex("cc"));
                    msg.setCc(AddressUtils.parseAddresses(ccstr));
                    String bcc = cur
                            .getString(cur.getColumnIndex(""));
                    msg.setBcc(AddressUtils.parseAddresses(bcc));
                    msg.setContent(body);
                    String textBody = cur.getString(cur
                            .getColumnIndex("textBody"));
                    int isHtml = cur.getInt(cur.getColumnIndex("isHtml"));
                    if (isHtml == 1) {
                        msg.setTextContent(HtmlUtils.htmlToText(textBody));
                        msg.setHtml(true);
                    } else {
                        msg.setTextContent(textBody);
                        msg.setHtml(false);
                    }
                    int isStar = cur.getInt(cur.getColumnIndex("isStar"));
                    if (isStar == 1) {
                        msg.setStar(true);
                    } else {
                        msg.setStar(false);
                    }
                    int hasAttachment = cur.getInt(cur
                            .getColumnIndex("isHasAttach"));
                    if (hasAttachment == 1) {
                        msg.setHasAttachment(true);
                        ArrayList<Attachment> attachList = queryAttachments(db,
                                msg.getMessageId());
                        msg.setAttachmentList(attachList);
                    } else {
                        msg.setHasAttachment(false);
                    }
                }
                cur.moveToNext();
            }
        }
        cur.close();
        return msg;
    }

    /**
     * The value is stored as given, but the readers only treat 1 as starred, so any other number
     * reads back as not starred. The row is chosen through a where clause built from mailId, and
     * the method always returns true.
     */
    public boolean updateStarStatus(int mailId, int issstar) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isStar", issstar);
        String whereClause = "" + mailId;
        String table = EmailDbHelper.MailTable;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, table, values, whereClause, null);
        } else {
            db.update(table, values, whereClause, null);
        }
        return true;
    }

    /**
     * The inbox is taken from the "sp_inbox_folder_name" preference and counted for the cached
     * account. Rows count as unread when their status is NO_READ_NO_REPLY or NO_READ_REPLY. For
     * example, three unread replies and two unread new mails give 5. The result is 0 when none
     * match.
     */
    public int getUnreadInboxCount() {
        int count = 0;

        String folderName = mPrefs.getString("sp_inbox_folder_name");
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String selSql = "";
        selSql += EmailDbHelper.MailTable + " where folderId = '" + folderId + "' and uid = '" + uid +
                "' and (isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" +
                " or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus() + "')";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }

        if (cur != null && cur.getCount() > 0 && !cur.isClosed()) {
            count = cur.getCount();
        }
        cur.close();

        return count;
    }

    /**
     * Each unread inbox row is flipped to its read code while keeping its reply half:
     * NO_READ_NO_REPLY becomes READ_NO_REPLY and NO_READ_REPLY becomes READ_REPLY. The updates run
     * row by row, matched on uid, folder and msgUid, while the query cursor is still open, on the
     * handle from getReadableDatabase.
     */
    public void markInboxRead() {
        String folderName = mPrefs.getString("sp_inbox_folder_name");
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int folderId = queryFolderId(uid, db, folderName);
        String selSql = "";
        selSql += EmailDbHelper.MailTable + " where folderId = '" + folderId + "' and uid = '" + uid +
                "' and (isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" +
                " or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus() + "')";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, selSql, null);
        } else {
            cur = db.rawQuery(selSql, null);
        }

        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String msgUid = cur.getString(cur.getColumnIndex("msgUid"));
                int isRead = cur.getInt(cur.getColumnIndex("isRead"));
                ContentValues values = new ContentValues();
                if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus())
                    isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
                else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus())
                    isRead = ReadReplyStatus.READ_REPLY.getStatus();

                values.put("isRead", isRead);
                String whereClause = "uid = ? and folderId = ? and msgUid = ?";
                String[] whereArgs = { String.valueOf(uid), String.valueOf(folderId), String.valueOf(msgUid) };
                String table = EmailDbHelper.MailTable;
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
                } else {
                    db.update(table, values, whereClause, whereArgs);
                }
            }
        }
        cur.close();
    }

    /**
     * Returns the newest inbox mail time in epoch milliseconds, or 0 when the inbox is empty. The
     * stored text is parsed in the device's default time zone, the same one saveEnvelope formatted
     * it in. Malformed text surfaces as ParseException.
     */
    public long getLastMailTime() throws ParseException {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String folderName = mPrefs.getString("sp_inbox_folder_name");
        int foldId = queryFolderId(uid, db, folderName);
        String sql = "";
        sql += uid +
                "' and folderId = '" +
                foldId +
                "' order by dateTime desc limit 1";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }

        long ret = 0;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateTime = cur.getString(cur.getColumnIndex("dateTime"));
            Date time = format.parse(dateTime);
            ret = time.getTime();
        }
        cur.close();
        return ret;
    }

    /**
     * Gathers recent address values from the to, from, cc and bcc columns of all mail rows, across
     * every account. The query returns at most 10 distinct column values, but one value can hold
     * several comma-separated addresses, so the list can exceed 10 entries.
     */
    public ArrayList<Recipient> getRecentRecipients() {
        ArrayList<Recipient> ret = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "select distinct email from " +
                "(select toAdd as email,dateTime from MailTable" +
                " union " +
                "select fromAdd as email,dateTime from MailTable" +
                " union " +
                "select cc as email,dateTime from MailTable" +
                " union " +
                "select bcc as email,dateTime from MailTable" +
                " order by dateTime desc)" +
                " where email is not null limit 10";
        Cursor cur;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            cur = db.rawQuery(sql, null);
        }

        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String addList = cur.getString(cur.getColumnIndex("email"));
                // Values without an @ are skipped. A value holding a comma is split into several
                // addresses, and one without a comma is taken whole.
                if (!TextUtils.isEmpty(addList) && addList.contains("@")) {
                    Recipient recipient = new Recipient();
                    String[] adds = null;
                    if (addList.contains(","))
                        adds = addList.split(",");

                    if (adds != null && adds.length > 0) {
                        for (int i = 0; i < adds.length; i++) {
                            String add = adds[i];
                            recipient = new Recipient();
                            recipient.setEmail(add);
                            // The name is everything before the last @, and the short form is its
                            // first character. For example, a value whose part before the @ is abc
                            // gives name and full pinyin abc and short pinyin a.
                            String name = add.substring(0, add.lastIndexOf("@"));
                            recipient.setName(name);
                            recipient.setFullpinyin(name + "");
                            recipient.setSimplepinyin(name.substring(0, 1));
                            // Duplicates are filtered with ret.contains, which relies on
                            // Recipient.equals to decide when two entries are the same.
                            if (!ret.contains(recipient))
                                ret.add(recipient);
                        }
                    } else {
                        String name = addList.substring(0, addList.lastIndexOf("@"));
                        recipient.setEmail(addList);
                        recipient.setName(name);
                        recipient.setFullpinyin(name + "");
                        recipient.setSimplepinyin(name.substring(0, 1));
                        if (!ret.contains(recipient))
                            ret.add(recipient);
                    }
                }
            }
        }
        cur.close();
        return ret;
    }
}
