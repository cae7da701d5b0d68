package com.elnoren.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.elnoren.email.config.Constants;
import com.elnoren.email.database.EmailDbHelper;
import com.elnoren.email.database.SdCardDatabaseContext;
import com.elnoren.email.enums.ReadReplyStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat list's mail entry: its badge counts the bound account's unread inbox mails (read or
 * replied flags kept apart), its time is the newest inbox mail, and "mark all read" keeps the
 * replied flag.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailRulesTest {

    private Context context;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Constants.SP_CONFIG_INFO, Context.MODE_PRIVATE).edit()
                .putInt(Constants.SP_UID, 7)
                .putString(Constants.SP_INBOX_FOLDER_NAME, "INBOX")
                .commit();
        db = EmailDbHelper.getInstance(context).getWritableDatabase();
        folder(1, 7, "INBOX");
        folder(2, 7, "Sent");
        mail(7, 1, ReadReplyStatus.NO_READ_NO_REPLY, "2026-12-01 08:00:00");
        mail(7, 1, ReadReplyStatus.NO_READ_REPLY, "2026-12-03 09:30:00");
        mail(7, 1, ReadReplyStatus.READ_NO_REPLY, "2026-12-02 10:00:00");
        mail(7, 2, ReadReplyStatus.NO_READ_NO_REPLY, "2026-12-05 10:00:00");
        mail(8, 1, ReadReplyStatus.NO_READ_NO_REPLY, "2026-12-06 10:00:00");
    }

    private void folder(int folderId, int uid, String name) {
        ContentValues values = new ContentValues();
        values.put("folderId", folderId);
        values.put("uid", uid);
        values.put("folderName", name);
        db.insert("FolderTable", null, values);
    }

    private void mail(int uid, int folderId, ReadReplyStatus status, String dateTime) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("folderId", folderId);
        values.put("isRead", status.getStatus());
        values.put("dateTime", dateTime);
        db.insert("MailTable", null, values);
    }

    /**
     * One test, because the manager and the DB helper are process-wide singletons.
     */
    @Test
    public void badgeTimeAndMarkAllRead() throws Exception {
        EmailManager manager = EmailManager.getInstance(context);
        assertEquals(2, manager.getUnreadCount());

        long newest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-03 09:30:00").getTime();
        assertEquals(newest, manager.getLastTime());

        manager.markAllRead();
        assertEquals(0, manager.getUnreadCount());
        assertEquals(1, count("uid = 7 and folderId = 1 and isRead = " + ReadReplyStatus.READ_REPLY.getStatus()));
        assertEquals(2, count("uid = 7 and folderId = 1 and isRead = " + ReadReplyStatus.READ_NO_REPLY.getStatus()));
        assertEquals(1, count("uid = 7 and folderId = 2 and isRead = " + ReadReplyStatus.NO_READ_NO_REPLY.getStatus()));
    }

    /** With no card mounted, the mail database of the card option opens in the app's own folder. */
    @Test
    public void theCardDatabaseOpensWithoutACard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(new EmailDbHelper(new SdCardDatabaseContext(context)).getWritableDatabase().isOpen());
    }

    private int count(String where) {
        Cursor cur = db.rawQuery("select count(*) from MailTable where " + where, null);
        try {
            cur.moveToFirst();
            return cur.getInt(0);
        } finally {
            cur.close();
        }
    }
}
