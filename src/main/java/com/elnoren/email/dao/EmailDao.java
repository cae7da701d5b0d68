/*
 * Builds one SQL query per call that joins MailTable to AccountTable and FolderTable, so callers
 * name the account and folder by text, never by id. The three public searches differ only in an
 * extra condition appended to the where clause. queryPage adds the paging, and readMail turns each
 * row into an Email, parsing addresses and the date. The cursor is closed even when a row fails to
 * parse. A parse error goes to the caller, and the rows already read are lost.
 */
package com.elnoren.email.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.database.EmailDbHelper;
import com.elnoren.email.enums.ReadReplyStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.InternetAddress;

/**
 * Reads pages of cached mails of one account and folder from MailTable, newest first. Page 1 is
 * the first page; a page holds AppConfig.pageSize mails. An unknown account or folder gives an
 * empty list.
 */
public class EmailDao implements DbContract {

    /**
     * The format of the dateTime text column; text in this form also sorts in time order, which
     * the order by relies on.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final EmailDbHelper dbHelper;

    public EmailDao(Context context) {
        dbHelper = EmailDbHelper.getInstance(context);
    }

    public List<Email> searchMails(String accountName, String folderName, int page) throws Exception {
        return queryPage(accountName, folderName, page, null);
    }

    public List<Email> searchStarredMails(String accountName, String folderName, int page) throws Exception {
        // A constant filter appended to the SQL as raw text; only the account, folder, limit and
        // offset are bound as arguments.
        return queryPage(accountName, folderName, page, " and isStar = 1");
    }

    public List<Email> searchUnreadMails(String accountName, String folderName, int page) throws Exception {
        // Unread means either not-read status, replied or not, the same rule readMail uses to set
        // seen to false.
        return queryPage(accountName, folderName, page, " and (isRead = "
                + ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + " or isRead = "
                + ReadReplyStatus.NO_READ_REPLY.getStatus() + ")");
    }

    private List<Email> queryPage(String accountName, String folderName, int page, String filter) throws Exception {
        List<Email> mails = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The folder is matched on FolderTable.folderName exactly as given, and SQLite's default
        // text comparison is case-sensitive.
        String sql = "select m.* from " + MailTable + " m"
                + " join " + AccountTable + " a on a.uid = m.uid"
                + " join " + FolderTable + " f on f.folderId = m.folderId"
                + " where a.loginName = ? and f.folderName = ?"
                + (filter == null ? "" : filter)
                + " order by m.dateTime desc limit ? offset ?";
        // A page below 1 counts as page 1; page 3 with pageSize 20 gives offset 40, and page 0 or
        // -2 gives 0.
        int offset = Math.max(0, page - 1) * AppConfig.pageSize;
        Cursor cur = db.rawQuery(sql, new String[]{accountName, folderName,
                String.valueOf(AppConfig.pageSize), String.valueOf(offset)});
        try {
            // One formatter per query, reused for every row; SimpleDateFormat is not thread-safe,
            // so it is created here rather than shared.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            while (cur.moveToNext()) {
                mails.add(readMail(cur, format));
            }
        } finally {
            cur.close();
        }
        return mails;
    }

    private Email readMail(Cursor cur, SimpleDateFormat format) throws Exception {
        Email mail = new Email();
        // Columns are looked up by name, so their order in MailTable does not matter.
        mail.setMailID(cur.getInt(cur.getColumnIndex("mailID")));
        mail.setUid(cur.getInt(cur.getColumnIndex("uid")));
        mail.setFolderId(cur.getInt(cur.getColumnIndex("folderId")));
        mail.setMessageId(cur.getString(cur.getColumnIndex("msgId")));
        mail.setMessageNum(cur.getInt(cur.getColumnIndex("msgnum")));
        mail.setMsgUID(cur.getString(cur.getColumnIndex("msgUid")));
        mail.setSubject(cur.getString(cur.getColumnIndex("subject")));
        String from = cur.getString(cur.getColumnIndex("fromAdd"));
        if (!TextUtils.isEmpty(from)) {
            // The InternetAddress constructor throws AddressException on a malformed value, which
            // ends the whole page.
            mail.setFrom(new InternetAddress(from));
        }
        mail.setTo(parse(cur.getString(cur.getColumnIndex("toAdd"))));
        mail.setCc(parse(cur.getString(cur.getColumnIndex("cc"))));
        mail.setBcc(parse(cur.getString(cur.getColumnIndex("bcc"))));
        String dateTime = cur.getString(cur.getColumnIndex("dateTime"));
        if (!TextUtils.isEmpty(dateTime)) {
            mail.setSentdate(format.parse(dateTime));
        }
        int isRead = cur.getInt(cur.getColumnIndex("isRead"));
        // For example, READ_NO_REPLY gives seen true and replysign false, while NO_READ_REPLY
        // gives seen false and replysign true.
        mail.setSeen(isRead == ReadReplyStatus.READ_REPLY.getStatus()
                || isRead == ReadReplyStatus.READ_NO_REPLY.getStatus());
        mail.setReplysign(isRead == ReadReplyStatus.READ_REPLY.getStatus()
                || isRead == ReadReplyStatus.NO_READ_REPLY.getStatus());
        String body = cur.getString(cur.getColumnIndex("body"));
        // A row flagged isEnvelope whose body has since been stored counts as a full mail.
        mail.setEnvelope(cur.getInt(cur.getColumnIndex("isEnvelope")) != 0 && TextUtils.isEmpty(body));
        mail.setContent(body);
        mail.setTextContent(cur.getString(cur.getColumnIndex("textBody")));
        // These flags are true only for a stored value of exactly 1; any other value reads as
        // false.
        mail.setHtml(cur.getInt(cur.getColumnIndex("isHtml")) == 1);
        mail.setStar(cur.getInt(cur.getColumnIndex("isStar")) == 1);
        mail.setHasAttachment(cur.getInt(cur.getColumnIndex("isHasAttach")) == 1);
        return mail;
    }

    private static InternetAddress[] parse(String addresses) throws Exception {
        // An empty column gives null, not an empty array, for to, cc and bcc.
        if (TextUtils.isEmpty(addresses)) {
            return null;
        }
        // Parses a comma-separated list; "a@x, b@y" gives two addresses.
        return InternetAddress.parse(addresses);
    }
}
