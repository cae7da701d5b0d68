package com.elnoren.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elnoren.email.config.Constants;
import com.elnoren.email.dao.DbContract;
import com.elnoren.email.database.EmailDbHelper;
import com.elnoren.email.enums.ReadReplyStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the chat list shows of the bound mail account: the inbox's unread count and the time of
 * its newest mail, read from the local mail cache; and "mark all read" for the inbox.
 */
public class EmailManager implements DbContract {

    private static EmailManager instance;

    private final Context context;
    private final EmailDbHelper dbHelper;

    private EmailManager(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = EmailDbHelper.getInstance(context);
    }

    public static synchronized EmailManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmailManager(context);
        }
        return instance;
    }

    /**
     * Opens the mail cache off the main thread, so the badge's next getUnreadCount finds it
     * ready. Fetching new mail from the server is the mail sync's job, which is not part of
     * this class.
     */
    public void checkMail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getUnreadCount();
            }
        }, "EmailManager").start();
    }

    public int getUnreadCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("select count(*) from " + MailTable
                + " where uid = ? and folderId = ? and (isRead = ? or isRead = ?)", unreadArgs(db));
        try {
            return cur.moveToFirst() ? cur.getInt(0) : 0;
        } finally {
            cur.close();
        }
    }

    public void markAllRead() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] args = unreadArgs(db);
        ContentValues read = new ContentValues();
        read.put("isRead", ReadReplyStatus.READ_NO_REPLY.getStatus());
        db.update(MailTable, read, "uid = ? and folderId = ? and isRead = ?",
                new String[]{args[0], args[1], args[2]});
        ContentValues readReplied = new ContentValues();
        readReplied.put("isRead", ReadReplyStatus.READ_REPLY.getStatus());
        db.update(MailTable, readReplied, "uid = ? and folderId = ? and isRead = ?",
                new String[]{args[0], args[1], args[3]});
    }

    /**
     * The time of the newest inbox mail in milliseconds, or 0 when there is none.
     */
    public long getLastTime() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = unreadArgs(db);
        Cursor cur = db.rawQuery("select dateTime from " + MailTable
                + " where uid = ? and folderId = ? order by dateTime desc limit 1",
                new String[]{args[0], args[1]});
        try {
            if (cur.moveToFirst() && !TextUtils.isEmpty(cur.getString(0))) {
                Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(cur.getString(0));
                return time.getTime();
            }
        } catch (ParseException e) {
            LogUtil.log("EmailManager", e.toString());
        } finally {
            cur.close();
        }
        return 0;
    }

    /**
     * uid and inbox folder id of the bound account, then the two unread states.
     */
    private String[] unreadArgs(SQLiteDatabase db) {
        PreferenceHelper prefs = new PreferenceHelper(context, Constants.SP_CONFIG_INFO);
        String uid = String.valueOf(prefs.getInt(Constants.SP_UID));
        String folderId = "-1";
        Cursor cur = db.rawQuery("select folderId from " + FolderTable + " where uid = ? and folderName = ?",
                new String[]{uid, prefs.getString(Constants.SP_INBOX_FOLDER_NAME)});
        try {
            if (cur.moveToFirst()) {
                folderId = String.valueOf(cur.getInt(0));
            }
        } finally {
            cur.close();
        }
        return new String[]{uid, folderId,
                String.valueOf(ReadReplyStatus.NO_READ_NO_REPLY.getStatus()),
                String.valueOf(ReadReplyStatus.NO_READ_REPLY.getStatus())};
    }
}
