/*
 * Copies the bound account's inbox into the local mail tables on a pooled background thread. The
 * login name comes from preferences and the mail session from SessionManager. The account row and
 * its inbox folder row are created when missing, so their row ids are known before any message is
 * saved. Each message is then stored by update-or-insert keyed on account, folder and message uid.
 * When sync returns or throws an Exception, ACTION_SYNCED is broadcast to this app's own
 * receivers.
 */
package com.elnoren.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.config.Constants;
import com.elnoren.email.dao.DbContract;
import com.elnoren.email.database.EmailDbHelper;
import com.elnoren.email.enums.ReadReplyStatus;
import com.elnoren.email.service.MailParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;

/**
 * Fetches the inbox of the bound account (login name in preferences, session in SessionManager)
 * into the mail cache on a background thread, then broadcasts {@link #ACTION_SYNCED}.
 */
public class SyncStarter implements DbContract {

    public static final String ACTION_SYNCED = "com.elnoren.email.action.SYNCED";
    private static final String TAG = "SyncStarter";

    private final Context context;

    public SyncStarter(Context context) {
        // The application context is kept, so the background task holds no reference to a calling
        // activity.
        this.context = context.getApplicationContext();
    }

    public void start() {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sync();
                } catch (Exception e) {
                    // Any Exception from the fetch is only logged, so the broadcast below still
                    // goes out.
                    LogUtil.log(TAG, Log.getStackTraceString(e));
                }
                // Sent after a full sync, an early return and a caught failure alike; setPackage
                // limits delivery to receivers in this app.
                context.sendBroadcast(new Intent(ACTION_SYNCED).setPackage(context.getPackageName()));
            }
        });
    }

    private void sync() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(context, Constants.SP_CONFIG_INFO);
        String loginName = prefs.getString(Constants.SP_USER_NAME);
        Session session = SessionManager.getInstance().getSession();
        // Without a stored login name or a session from a login, nothing is fetched or written.
        if (TextUtils.isEmpty(loginName) || session == null) {
            return;
        }
        SQLiteDatabase db = EmailDbHelper.getInstance(context).getWritableDatabase();
        // rowId gives -1 when the account has no row yet; otherwise this is the account row id
        // that later keys folders and mails.
        long uid = rowId(db, "select uid from " + AccountTable + " where loginName = ?", new String[]{loginName});
        if (uid < 0) {
            ContentValues account = new ContentValues();
            account.put("loginName", loginName);
            uid = db.insert(AccountTable, null, account);
            // The new account row id is stored as an int under SP_UID with a synchronous commit.
            context.getSharedPreferences(Constants.SP_CONFIG_INFO, Context.MODE_PRIVATE).edit()
                    .putInt(Constants.SP_UID, (int) uid).commit();
        }
        String[] folderArgs = {String.valueOf(uid), AppConfig.inboxFName};
        // Folders are looked up per account and folder name, so each account gets its own inbox
        // row.
        long folderId = rowId(db, "select folderId from " + FolderTable + " where uid = ? and folderName = ?", folderArgs);
        if (folderId < 0) {
            ContentValues folder = new ContentValues();
            folder.put("uid", uid);
            folder.put("folderName", AppConfig.inboxFName);
            folder.put("type", AppConfig.inboxType);
            folderId = db.insert(FolderTable, null, folder);
        }

        // Without arguments getStore uses the protocol configured in the session's properties.
        Store store = session.getStore();
        store.connect();
        try {
            Folder folder = store.getFolder(AppConfig.inboxFName);
            // Read-only, and close(false) below expunges nothing, so fetching never changes the
            // server's mailbox.
            folder.open(Folder.READ_ONLY);
            try {
                // One formatter per sync, passed into saveMail and used only on this thread.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                for (Message message : folder.getMessages()) {
                    // A UIDFolder's UID is preferred as the key; other folders fall back to the
                    // message number, which can shift when earlier messages are removed.
                    long msgUid = folder instanceof UIDFolder ? ((UIDFolder) folder).getUID(message) : message.getMessageNumber();
                    saveMail(db, new MailParser(message, msgUid), uid, folderId, format);
                }
            } finally {
                folder.close(false);
            }
        } finally {
            store.close();
        }
    }

    /**
     * Upsert: an update matching account, folder and msgUid runs first, and an insert happens only
     * when no row matched, so re-syncing a message replaces its row instead of duplicating it.
     */
    private void saveMail(SQLiteDatabase db, MailParser mail, long uid, long folderId, SimpleDateFormat format) throws Exception {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("folderId", folderId);
        values.put("subject", mail.getSubject());
        InternetAddress from = mail.getFrom();
        // A missing sender or recipient list is stored as an empty string, not null.
        values.put("fromAdd", from == null ? "" : from.toString());
        InternetAddress[] to = mail.getMailAddress("to");
        values.put("toAdd", to == null ? "" : InternetAddress.toString(to));
        values.put("msgId", mail.getMessageID());
        values.put("msgUid", String.valueOf(mail.getUid()));
        values.put("msgnum", mail.getMessageNumber());
        Date sent = mail.getSentDate();
        // A mail without a sent date is stamped with the time of this sync.
        values.put("dateTime", format.format(sent == null ? new Date() : sent));
        boolean seen = mail.isSeen();
        boolean replied = mail.isReply();
        // The two flags pick one of four statuses; for example, seen but not replied gives
        // READ_NO_REPLY.
        values.put("isRead", (seen ? (replied ? ReadReplyStatus.READ_REPLY : ReadReplyStatus.READ_NO_REPLY)
                : (replied ? ReadReplyStatus.NO_READ_REPLY : ReadReplyStatus.NO_READ_NO_REPLY)).getStatus());
        values.put("isStar", mail.isStar() ? 1 : 0);
        values.put("isEnvelope", 0);
        values.put("body", mail.getMailContent());
        values.put("textBody", mail.getMailContent(0));
        values.put("isHtml", mail.isHtml() ? 1 : 0);
        values.put("isHasAttach", mail.hasAttach() ? 1 : 0);
        String[] where = {String.valueOf(uid), String.valueOf(folderId), String.valueOf(mail.getUid())};
        if (db.update(MailTable, values, "uid = ? and folderId = ? and msgUid = ?", where) == 0) {
            db.insert(MailTable, null, values);
        }
    }

    /**
     * Returns the first column of the first row as a long, or -1 when the query finds no row; the
     * cursor is closed in finally even if reading fails.
     */
    private static long rowId(SQLiteDatabase db, String sql, String[] args) {
        Cursor cur = db.rawQuery(sql, args);
        try {
            return cur.moveToFirst() ? cur.getLong(0) : -1;
        } finally {
            cur.close();
        }
    }
}
