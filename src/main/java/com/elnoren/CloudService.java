/*
 * An IntentService that synchronises a book's notes and bookmarks with a remote HTTP server and
 * manages the sharing of notes between users. onHandleIntent copies the request extras into the
 * instance fields (user, ssid, book type, root folder, database handle) and then dispatches on the
 * "operation" extra to an upload, download or share method; those methods read the fields rather
 * than taking parameters. Each method builds a query.php, update.php, upload.php or download.php
 * URL on cloudServiceUrl and hands the transfer to CloudTransfer. Most of them then record the
 * server's revision or share setting in the local note_cloud_log, book_mark_cloud_log or
 * share_records table, and report outcomes through "android.intent.action.CLOUD_NOTIFY"
 * broadcasts. IntentService handles one intent at a time on its worker thread, so the shared
 * fields are not overwritten while a request is being served.
 */
package com.elnoren;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.dao.BookMarkDao;
import com.elnoren.document.CloudResult;
import com.elnoren.document.CloudSetsEx;
import com.elnoren.util.CloudDbSession;
import com.elnoren.util.CloudTransfer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

@NBSInstrumented
public class CloudService extends IntentService {

    static final String TAG = "CloudService";
    /**
     * Codes for the integer "operation" extra. An intent without that extra gets the default 0,
     * which matches none of them, so only the fields and the database handle are set.
     */
    public static final int OPERATION_DOWNLOAD = 1;
    public static final int OPERATION_UPLOAD = 2;
    public static final int OPERATION_UPLOAD_NOTE = 3;
    public static final int OPERATION_QUERY_SHARE_LIST = 4;
    public static final int OPERATION_SET_SHARE = 5;
    public static final int OPERATION_QUERY_SHARE_DIR = 6;
    public static final int OPERATION_QUERY_SHARE_STATUS = 7;

    /**
     * Per-request state filled in by onHandleIntent before any operation runs. Every sync method
     * reads these fields, so they must be set first. bookType defaults to -1 when the extra is
     * missing, and -1 falls into the single-file note branch.
     */
    protected String userName;
    protected String ssid;
    protected String shareDir;
    protected int bookType;
    protected String userRootDir;
    /**
     * Obtained from CloudDbSession for each intent. Each direct table access below first checks
     * this handle against null, so a missing handle skips the local log writes but still performs
     * the network transfer.
     */
    protected SQLiteDatabase database;

    /**
     * Base URL to which the php endpoints are appended. In read mode onHandleIntent replaces it
     * with the "extra_cloud_svr" extra, and the new value stays in this instance for later intents
     * until it is replaced again.
     */
    private String cloudServiceUrl = "http://cloud.example/sync";

    /**
     * IntentService uses this name to label its worker thread.
     */
    public CloudService() {
        super("CloudService");
    }

    public CloudService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetches the settings object at creation. onHandleIntent reads its cloudNote and
        // cloudBookMark flags on each request.
        CloudSetsEx.get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // There are two request styles. Read mode (extra_read true) must carry both a server
            // URL and a user name, and it returns without doing anything if either one is null or
            // empty; it also bypasses the cloudNote and cloudBookMark checks below. Otherwise the
            // user name comes from "user_name" and the server URL is left as it was.
            boolean isRead = intent.getBooleanExtra("extra_read", false);
            if (isRead) {
                String book = intent.getStringExtra("extra_cloud_svr");
                String user = intent.getStringExtra("extra_user_name");
                if (book == null || book.length() <= 0) {
                    return;
                }
                if (user == null || user.length() <= 0) {
                    return;
                }
                cloudServiceUrl = book;
                userName = user;
            } else {
                userName = intent.getStringExtra("user_name");
            }
            // ssid, bookType and userRootDir are read for every operation. The up_note and
            // up_bookmark flags take effect only when they equal 1.
            ssid = intent.getStringExtra("ssid");
            bookType = intent.getIntExtra("book_type", -1);
            userRootDir = intent.getStringExtra("user_root_dir");
            int operation = intent.getIntExtra("operation", 0);
            int up_note = intent.getIntExtra("up_note", 0);
            int up_bookmark = intent.getIntExtra("up_bookmark", 0);
            // The handle is fetched before dispatch because every operation method reads the
            // database field.
            database = CloudDbSession.getDatabase();
            // Book types 51, 2 and 100 take the two-file note path (isTxt true, or uploadNotes).
            // Every other type, including the -1 default, uses the single ssid.ann file.
            if (operation == OPERATION_DOWNLOAD) {
                if (isRead || CloudSetsEx.get().cloudNote == 1) {
                    if (bookType == 51 || bookType == 2 || bookType == 100) {
                        downloadNotes(true);
                    } else {
                        downloadNotes(false);
                    }
                }
                if (isRead || CloudSetsEx.get().cloudBookMark == 1) {
                    downloadBookMarks();
                }
            } else if (operation == OPERATION_UPLOAD) {
                if (isRead || CloudSetsEx.get().cloudNote == 1) {
                    if (bookType == 51 || bookType == 2 || bookType == 100) {
                        // up_oldnote is read only in this branch. For two-file types either flag
                        // set to 1 triggers the upload, while other types need up_note alone.
                        int up_oldnote = intent.getIntExtra("up_oldnote", 0);
                        if (up_note == 1 || up_oldnote == 1) {
                            uploadNotes();
                        }
                    } else {
                        if (up_note == 1) {
                            uploadNote();
                        }
                    }
                }
                if (isRead || CloudSetsEx.get().cloudBookMark == 1) {
                    if (up_bookmark == 1) {
                        uploadBookMarks();
                    }
                }
            } else if (operation == OPERATION_UPLOAD_NOTE) {
                // OPERATION_UPLOAD_NOTE repeats the note half of OPERATION_UPLOAD and never
                // touches bookmarks.
                if (isRead || CloudSetsEx.get().cloudNote == 1) {
                    if (bookType == 51 || bookType == 2 || bookType == 100) {
                        int up_oldnote = intent.getIntExtra("up_oldnote", 0);
                        if (up_note == 1 || up_oldnote == 1) {
                            uploadNotes();
                        }
                    } else {
                        if (up_note == 1) {
                            uploadNote();
                        }
                    }
                }
            } else if (operation == OPERATION_QUERY_SHARE_LIST) {
                queryShareList(0);
            } else if (operation == OPERATION_SET_SHARE) {
                // The requested share value, 0 if the extra is absent, is sent to the server. It
                // is stored locally only after the server reports success.
                int share = intent.getIntExtra("share", 0);
                updateShare(share, 0);
            } else if (operation == OPERATION_QUERY_SHARE_DIR) {
                // The share folder and the other user's name come from the intent. downloadShared
                // returns early for a user name that would add a path component to the file name.
                String share_dir = intent.getStringExtra("share_dir");
                String query_user = intent.getStringExtra("query_user_name");
                if (bookType == 51 || bookType == 2 || bookType == 100) {
                    downloadShared(share_dir, query_user, true);
                } else {
                    downloadShared(share_dir, query_user, false);
                }
            } else if (operation == OPERATION_QUERY_SHARE_STATUS) {
                queryShareStatus(0);
            }
            // Only a read-mode upload closes the session database. All other requests leave it
            // open for the next intent.
            if (isRead && operation == OPERATION_UPLOAD) {
                CloudDbSession.closeDatabase();
            }
        } catch (Exception e) {
            // Any exception from a transfer or database call ends the request here and is only
            // printed; no broadcast reports the failure.
            e.printStackTrace();
        }

    }

    // Escapes single quotes so a value can be placed inside a SQL string literal
    private static String sqlEscape(String value) {
        // Doubling a quote keeps it inside the literal, so it's becomes it''s. String.valueOf
        // turns null into the text null, so a null field is matched as that text rather than
        // throwing.
        return String.valueOf(value).replace("'", "''");
    }

    // A file name taken from request values must name a single entry of its folder
    private static boolean isPlainFileName(String name) {
        // File.getName keeps only the part after the last separator, so the two names differ
        // whenever a separator is present. For example, "abc_txt.ann" passes, while
        // "../abc_txt.ann" yields "abc_txt.ann" and fails. Callers return early when this check is
        // false.
        return name.equals(new File(name).getName());
    }

    /**
     * Asks the server (query_type=2) for this user's share setting for the book, and returns at
     * once on a non-zero result. On resultCode 1 it may broadcast notify type 5 with share_status,
     * then upserts share_records: it updates the row keyed by ssid and user_name, and inserts a
     * new row only if the update touched no rows. Every path returns 0.
     */
    private int queryShareStatus(int dshare) {
        CloudTransfer transfer = new CloudTransfer();
        String user_name = CoreStringUtils.encodeForUrl(userName);
        String server_url = cloudServiceUrl + "/query.php?ssid=" + ssid + "&user_name=" + user_name + "&query_type=2";
        CloudResult result = transfer.queryShareStatus(server_url);
        if (result.result != 0) {
            return 0;
        }
        if (result.resultCode == 1) {
            if (result.sendBroadcast == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("cloud_notify_type", 5);
                intent.putExtra("share_status", result.share_status);
                sendBroadcast(intent);
            }

            // The table is written after the broadcast, so a database failure here still leaves
            // the notification sent.
            if (database != null) {
                long unixtime = System.currentTimeMillis();
                ContentValues cv = new ContentValues();
                cv.put("ssid", ssid);
                cv.put("user_name", userName);
                cv.put("share", result.share_status);
                cv.put("data_type", 0);
                cv.put("update_time", unixtime);
                String where = "ssid=? and user_name=?";
                // String.valueOf keeps the bind arguments non-null; a null field is bound as the
                // text null.
                String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
                int updated;
                if (!(database instanceof SQLiteDatabase)) {
                    updated = database.update("share_records", cv, where, whereArgs);
                } else {
                    updated = NBSSQLiteInstrumentation.update(database, "share_records", cv, where, whereArgs);
                }
                // A count of zero means no row exists yet for this ssid and user, so the same
                // values are inserted as a new row.
                if (updated <= 0) {
                    if (!(database instanceof SQLiteDatabase)) {
                        database.insert("share_records", null, cv);
                    } else {
                        NBSSQLiteInstrumentation.insert(database, "share_records", null, cv);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Sends the new share value to update.php. It then checks share_records before looking at the
     * result, so it knows whether a row already exists. The local row is written only when the
     * result is 0 and resultCode is 1: either a new row with ssid, user_name, share, data_type 0
     * and a timestamp, or an update of share and update_time on the existing row. If the server
     * asks for a broadcast, resultCode 1 sends notify type 3 with the share value, resultCode 0
     * sends type 4, and any other code sends nothing.
     */
    private int updateShare(int share, int dshare) {
        CloudTransfer transfer = new CloudTransfer();
        String user_name = CoreStringUtils.encodeForUrl(userName);
        String server_url = cloudServiceUrl + "/update.php?ssid=" + ssid + "&user_name=" + user_name + "&share=" + share;
        CloudResult result = transfer.updateShare(server_url);

        // The where clause is literal SQL, so sqlEscape handles quotes in ssid or userName. The
        // same clause is reused by the update below.
        String where = "ssid='" + sqlEscape(ssid) + "' and user_name='" + sqlEscape(userName) + "'";
        boolean isUpdate = true;
        if (database != null) {
            Cursor cursor = null;
            if (!(database instanceof SQLiteDatabase)) {
                cursor = this.database.query("share_records", null, where, null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(database, "share_records", null, where, null, null, null, null);
            }
            // Only the row count matters. isUpdate stays true when the database is null, but
            // nothing is written in that case anyway.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                isUpdate = true;
            } else {
                isUpdate = false;
            }
            cursor.close();
        }
        if (result.result == 0) {
            if (database != null && result.resultCode == 1) {
                long unixtime = System.currentTimeMillis();
                if (!isUpdate) {
                    ContentValues cv = new ContentValues();
                    cv.put("ssid", ssid);
                    cv.put("user_name", userName);
                    cv.put("share", share);
                    cv.put("data_type", 0);
                    cv.put("update_time", unixtime);
                    if (!(database instanceof SQLiteDatabase)) {
                        database.insert("share_records", null, cv);
                    } else {
                        NBSSQLiteInstrumentation.insert(database, "share_records", null, cv);
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("share", share);
                    cv.put("update_time", unixtime);
                    if (!(database instanceof SQLiteDatabase)) {
                        database.update("share_records", cv, where, null);
                    } else {
                        NBSSQLiteInstrumentation.update(database, "share_records", cv, where, null);
                    }
                }
            }

            if (result.sendBroadcast == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                if (result.resultCode == 1) {
                    intent.putExtra("cloud_notify_type", 3);
                    intent.putExtra("share", share);
                    sendBroadcast(intent);
                } else if (result.resultCode == 0) {
                    intent.putExtra("cloud_notify_type", 4);
                    sendBroadcast(intent);
                }
            }
        }
        return 0;
    }

    /**
     * Asks query.php for the book's share list (query_type=1, no user name). On result 0 and
     * resultCode 1 it may broadcast notify type 2 with the server's content as "share_list".
     * Nothing is stored locally.
     */
    private int queryShareList(int dshare) {
        CloudTransfer transfer = new CloudTransfer();
        String server_url = cloudServiceUrl + "/query.php?ssid=" + ssid + "&query_type=1";
        CloudResult result = transfer.queryShareList(server_url);
        if (result.result != 0) {
            return 0;
        }
        if (result.resultCode == 1) {
            if (result.sendBroadcast == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("cloud_notify_type", 2);
                intent.putExtra("share_list", result.content);
                sendBroadcast(intent);
            }
        }
        return 0;
    }

    /**
     * Downloads another user's shared note for this book into shareDir. The name check uses the
     * longest file name, ssid_user_txt.ann, which contains both request values, so one check
     * covers both target files. With isTxt, the note_type=1 copy is fetched first, and the target
     * then switches to the _txt name for the main download. The broadcast names the main file as
     * note_file and sets dshare to 1. It adds note_ex_file only if the first download also
     * succeeded and asked for a broadcast.
     */
    private int downloadShared(String shareDir, String shareUserName, boolean isTxt) {
        if (!isPlainFileName(ssid + "_" + shareUserName + "_txt.ann")) {
            return 0;
        }
        CloudTransfer transfer = new CloudTransfer();
        String user_name = CoreStringUtils.encodeForUrl(shareUserName);
        String server_url = cloudServiceUrl + "/download.php?ssid=" + ssid + "&user_name=" + user_name + "&dl_share=1";
        // For example, with ssid "s1", user "u1" and isTxt true, the note_type=1 data goes to
        // shareDir/s1_u1.ann and the main data to shareDir/s1_u1_txt.ann.
        String download_file = shareDir + "/" + ssid + "_" + shareUserName + ".ann";
        // Kept before the reassignment below so the broadcast can still name the first file.
        String note_ex_file = download_file;
        CloudResult txtResult = null;
        if (isTxt) {
            txtResult = transfer.downloadSharedFile(server_url + "&note_type=1", download_file);
            download_file = shareDir + "/" + ssid + "_" + shareUserName + "_txt.ann";
        }
        CloudResult result = transfer.downloadSharedFile(server_url, download_file);
        // A failed main download returns without a broadcast, even if the note_type=1 download
        // succeeded.
        if (result.result != 0) {
            return 0;
        }
        if (result.resultCode == 1) {
            if (result.sendBroadcast == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("note_file", download_file);
                intent.putExtra("dshare", 1);
                if (txtResult != null && txtResult.sendBroadcast == 1 && txtResult.result == 0 && txtResult.resultCode == 1) {
                    intent.putExtra("note_ex_file", note_ex_file);
                }
                sendBroadcast(intent);
            }
        }
        return 0;
    }

    /**
     * Uploads the two-file note form from userRootDir/note, where ssid_txt.ann is the main file
     * and ssid.ann is sent with note_type=1. There are three cases. If the txt file exists and
     * queryUploadFile returns 1, ssid.ann is sent first when present, then the txt file. If the
     * txt file exists but needs no upload, ssid.ann is checked on its own, and when it needs
     * uploading both files are sent. If only ssid.ann exists, it alone is checked and uploaded.
     * Only a txt upload with result 0, resultCode 1 and a positive newRevision updates
     * note_cloud_log.
     */
    private int uploadNotes() {
        if (!isPlainFileName(ssid + "_txt.ann")) {
            return 0;
        }
        CloudTransfer transfer = new CloudTransfer();
        String local_file = userRootDir + "/note/" + ssid + "_txt.ann";
        String user_name = CoreStringUtils.encodeForUrl(userName);
        String local_note = userRootDir + "/note/" + ssid + ".ann";
        File localTxtNoteFile = new File(local_file);
        File localNoteFile = new File(local_note);
        if (localTxtNoteFile.exists()) {
            local_file = localTxtNoteFile.getAbsolutePath();
            String server_url = cloudServiceUrl + "/query.php?ssid=" + ssid + "&user_name=" + user_name;
            int updateTxtNote = transfer.queryUploadFile(server_url, local_file);
            if (updateTxtNote == 1) {
                String fileMd5 = transfer.getFileMd5(local_file);
                // Each upload URL carries the MD5 of the exact file being sent as content_md5.
                server_url = cloudServiceUrl + "/upload.php?ssid=" + ssid + "&user_name=" + user_name + "&content_md5=" + fileMd5;
                if (localNoteFile.exists()) {
                    String localNote = localNoteFile.getAbsolutePath();
                    String noteMd5 = transfer.getFileMd5(localNote);
                    String noteUrl = cloudServiceUrl + "/upload.php?ssid=" + ssid + "&user_name=" + user_name + "&content_md5=" + noteMd5 + "&note_type=1";
                    transfer.uploadFile(noteUrl, localNote);
                }

                CloudResult result = transfer.uploadFile(server_url, local_file);
                if (result.result == 0 && result.resultCode == 1) {
                    if (result.newRevision > 0) {
                        recordNoteCloudLog(result);
                    }
                }
            } else if (localNoteFile.exists()) {
                local_note = localNoteFile.getAbsolutePath();
                String server_url_note = cloudServiceUrl + "/query.php?ssid=" + ssid + "&user_name=" + user_name + "&note_type=1";
                int updateNote = transfer.queryUploadFile(server_url_note, local_note);
                if (updateNote == 1) {
                    String noteMd5 = transfer.getFileMd5(local_note);
                    String noteUrl = cloudServiceUrl + "/upload.php?ssid=" + ssid + "&user_name=" + user_name + "&content_md5=" + noteMd5 + "&note_type=1";
                    transfer.uploadFile(noteUrl, local_note);
                    // The revision recorded below comes from this txt upload; the result of the
                    // note_type=1 upload is ignored.
                    String fileMd5 = transfer.getFileMd5(local_file);
                    server_url = cloudServiceUrl + "/upload.php?ssid=" + ssid + "&user_name=" + user_name + "&content_md5=" + fileMd5;
                    CloudResult result = transfer.uploadFile(server_url, local_file);
                    if (result.result == 0 && result.resultCode == 1) {
                        if (result.newRevision > 0) {
                            recordNoteCloudLog(result);
                        }
                    }
                }
            }
        } else if (localNoteFile.exists()) {
            local_note = localNoteFile.getAbsolutePath();
            String server_url_note = cloudServiceUrl + "/query.php?ssid=" + ssid + "&user_name=" + user_name + "&note_type=1";
            if (transfer.queryUploadFile(server_url_note, local_note) == 1) {
                String noteMd5 = transfer.getFileMd5(local_note);
                // No revision is logged in this case, because the result of the note_type=1 upload
                // is not kept.
                transfer.uploadFile(cloudServiceUrl + "/upload.php?ssid=" + ssid + "&user_name=" + user_name + "&content_md5=" + noteMd5 + "&note_type=1", local_note);
            }
        }
        return 0;
    }

    /**
     * Upserts note_cloud_log for this ssid and user. It inserts a row with revision and
     * update_time when none exists, and otherwise overwrites those two columns. last_update_md5 is
     * not written here; downloadNotes sets it. It is called only after an upload reports a
     * positive newRevision.
     */
    private void recordNoteCloudLog(CloudResult result) {
        if (database != null) {
            long unixtime = System.currentTimeMillis();
            String where = "ssid='" + sqlEscape(ssid) + "' and " + "user_name='" + sqlEscape(userName) + "'";
            Cursor cursor = null;
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query("note_cloud_log", null, where, null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(database, "note_cloud_log", null, where, null, null, null, null);
            }
            // The cursor is used only for its count and is closed after the write.
            if (cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("ssid", ssid);
                cv.put("user_name", userName);
                cv.put("revision", result.newRevision);
                cv.put("update_time", unixtime);
                if (!(database instanceof SQLiteDatabase)) {
                    database.insert("note_cloud_log", null, cv);
                } else {
                    NBSSQLiteInstrumentation.insert(database, "note_cloud_log", null, cv);
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("revision", result.newRevision);
                cv.put("update_time", unixtime);
                if (!(database instanceof SQLiteDatabase)) {
                    database.update("note_cloud_log", cv, where, null);
                } else {
                    NBSSQLiteInstrumentation.update(database, "note_cloud_log", cv, where, null);
                }
            }
            cursor.close();
        }
    }

    /**
     * Single-file variant: checks ssid.ann with query.php (no note_type) and uploads it when the
     * answer is 1. A positive newRevision is logged through recordNoteCloudLog. A missing file
     * does nothing.
     */
    private int uploadNote() {
        if (!isPlainFileName(ssid + ".ann")) {
            return 0;
        }
        CloudTransfer transfer = new CloudTransfer();
        String local_note = userRootDir + "/note/" + ssid + ".ann";
        String user_name = CoreStringUtils.encodeForUrl(userName);
        File localNote = new File(local_note);
        if (localNote.exists()) {
            local_note = localNote.getAbsolutePath();
            String server_url = cloudServiceUrl + "/query.php?ssid=" + ssid + "&user_name=" + user_name;
            int updateNote = transfer.queryUploadFile(server_url, local_note);
            if (updateNote == 1) {
                String fileMd5 = transfer.getFileMd5(local_note);
                server_url = cloudServiceUrl + "/upload.php?ssid=" + ssid + "&user_name=" + user_name + "&content_md5=" + fileMd5;
                CloudResult result = transfer.uploadFile(server_url, local_note);
                if (result.result == 0 && result.resultCode == 1) {
                    if (result.newRevision > 0) {
                        recordNoteCloudLog(result);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Uploads the book's bookmarks as content rather than as a file. The string returned by
     * exportBookMarks is passed to queryUploadContent, hashed with getStringMd5 for content_md5,
     * and sent by uploadContent under the name userName_ssid.bm; up_type=1 marks bookmark requests
     * on both endpoints. A successful upload with a positive newRevision upserts
     * book_mark_cloud_log the same way recordNoteCloudLog does for notes.
     */
    private int uploadBookMarks() {
        CloudTransfer transfer = new CloudTransfer();
        String user_name = CoreStringUtils.encodeForUrl(userName);
        String filePath = transfer.exportBookMarks(database, ssid);
        String server_url = cloudServiceUrl + "/query.php?ssid=" + ssid + "&user_name=" + user_name + "&up_type=1";
        int updateBookMark = transfer.queryUploadContent(server_url, filePath);
        if (updateBookMark == 1) {
            String fileMd5 = transfer.getStringMd5(filePath);
            server_url = cloudServiceUrl + "/upload.php?ssid=" + ssid + "&user_name=" + user_name + "&up_type=1&content_md5=" + fileMd5;
            CloudResult result = transfer.uploadContent(server_url, filePath, userName + "_" + ssid + ".bm");
            if (result.result == 0 && result.resultCode == 1) {
                if (result.newRevision > 0) {
                    if (database != null) {
                        long unixtime = System.currentTimeMillis();
                        String where = "ssid='" + sqlEscape(ssid) + "' and " + "user_name='" + sqlEscape(userName) + "'";
                        Cursor cursor = null;
                        if (!(database instanceof SQLiteDatabase)) {
                            cursor = database.query("book_mark_cloud_log", null, where, null, null, null, null);
                        } else {
                            cursor = NBSSQLiteInstrumentation.query(database, "book_mark_cloud_log", null, where, null, null, null, null);
                        }
                        if (cursor.getCount() <= 0) {
                            ContentValues cv = new ContentValues();
                            cv.put("ssid", ssid);
                            cv.put("user_name", userName);
                            cv.put("revision", result.newRevision);
                            cv.put("update_time", unixtime);
                            if (!(database instanceof SQLiteDatabase)) {
                                database.insert("book_mark_cloud_log", null, cv);
                            } else {
                                NBSSQLiteInstrumentation.insert(database, "book_mark_cloud_log", null, cv);
                            }
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("revision", result.newRevision);
                            cv.put("update_time", unixtime);
                            if (!(database instanceof SQLiteDatabase)) {
                                database.update("book_mark_cloud_log", cv, where, null);
                            } else {
                                NBSSQLiteInstrumentation.update(database, "book_mark_cloud_log", cv, where, null);
                            }
                        }
                        cursor.close();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Downloads notes and tells the server what the device has: the revision stored in
     * note_cloud_log (0 when there is no row or no database) and the MD5 of the local file. With
     * isTxt, the note_type=1 copy is fetched into ssid.ann first and the main target becomes
     * ssid_txt.ann; otherwise only ssid.ann is fetched. On result 0 and resultCode 1, the log row
     * is inserted or updated with newRevision and the MD5 of the file now on disk. An optional
     * broadcast then names the main file, plus ssid.ann as note_ex_file when the first download
     * also succeeded.
     */
    private int downloadNotes(boolean isTxt) {
        if (!isPlainFileName(ssid + "_txt.ann")) {
            return 0;
        }
        CloudTransfer transfer = new CloudTransfer();
        String where = "ssid='" + sqlEscape(ssid) + "' and " + "user_name='" + sqlEscape(userName) + "'";
        Cursor cursor = null;
        boolean isUpdate = true;
        int local_revison = 0;
        if (database != null) {
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query("note_cloud_log", null, where, null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(database, "note_cloud_log", null, where, null, null, null, null);
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // isUpdate records whether a log row exists, so the write after the download can
                // choose insert or update without querying again.
                local_revison = cursor.getInt(cursor.getColumnIndex("revision"));
                isUpdate = true;
            } else {
                isUpdate = false;
            }
            cursor.close();
        }
        String user_name = CoreStringUtils.encodeForUrl(userName);
        String server_url = cloudServiceUrl + "/download.php?ssid=" + ssid + "&user_name=" + user_name;
        String local_file = userRootDir + "/note/" + ssid + ".ann";
        File localTxtFile = new File(local_file);

        CloudResult txtResult = null;
        if (isTxt) {
            String fileMd5 = "";
            if (localTxtFile.exists()) {
                fileMd5 = transfer.getFileMd5(localTxtFile.getAbsolutePath());
            }
            // Both requests carry the same local_revison from the one note_cloud_log row, although
            // only the main download's revision is stored.
            String url1 = server_url + "&file_md5=" + fileMd5 + "&local_revison=" + local_revison + "&note_type=1";
            txtResult = transfer.downloadFile(url1, localTxtFile.getAbsolutePath());
            local_file = userRootDir + "/note/" + ssid + "_txt.ann";
        }
        String fileMd5 = "";
        // localFile now points at ssid_txt.ann for two-file books and at ssid.ann otherwise. Its
        // MD5 is taken before the download overwrites it.
        File localFile = new File(local_file);
        if (localFile.exists()) {
            fileMd5 = transfer.getFileMd5(localFile.getAbsolutePath());
        }
        server_url = server_url + "&file_md5=" + fileMd5 + "&local_revison=" + local_revison;
        CloudResult result = transfer.downloadFile(server_url, localFile.getAbsolutePath());
        // A failure of the main download skips the log update and the broadcast, whatever the
        // note_type=1 download returned.
        if (result.result != 0) {
            return 0;
        }
        if (result.resultCode == 1) {
            String filePath = localFile.getAbsolutePath();
            if (database != null) {
                long unixtime = System.currentTimeMillis();
                // The hash is taken after the download, so the log records the content now on
                // disk.
                String lastUpdateMd5 = transfer.getFileMd5(filePath);
                if (!isUpdate) {
                    ContentValues cv = new ContentValues();
                    cv.put("ssid", ssid);
                    cv.put("user_name", userName);
                    cv.put("revision", result.newRevision);
                    cv.put("last_update_md5", lastUpdateMd5);
                    cv.put("update_time", unixtime);
                    if (!(database instanceof SQLiteDatabase)) {
                        database.insert("note_cloud_log", null, cv);
                    } else {
                        NBSSQLiteInstrumentation.insert(database, "note_cloud_log", null, cv);
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("revision", result.newRevision);
                    cv.put("last_update_md5", lastUpdateMd5);
                    cv.put("update_time", unixtime);
                    if (!(database instanceof SQLiteDatabase)) {
                        database.update("note_cloud_log", cv, where, null);
                    } else {
                        NBSSQLiteInstrumentation.update(database, "note_cloud_log", cv, where, null);
                    }
                }
            }
            if (result.sendBroadcast == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("note_file", filePath);
                if (txtResult != null && txtResult.sendBroadcast == 1 && txtResult.result == 0 && txtResult.resultCode == 1) {
                    intent.putExtra("note_ex_file", localTxtFile.getAbsolutePath());
                }
                sendBroadcast(intent);
            }
        }
        return 0;
    }

    /**
     * Refreshes local bookmarks from the server. The local bookmarks are exported and hashed, so
     * the request carries their MD5 along with the revision from book_mark_cloud_log (0 when
     * absent). The reply is imported only if the database is present, resultCode is 1 and
     * isBookMarkJsonComplete accepts every entry, because importBookMarks deletes the book's
     * bookmarks before inserting. The log then stores newRevision and the MD5 of the downloaded
     * content, followed by an optional broadcast of notify type 1.
     */
    private int downloadBookMarks() {
        CloudTransfer transfer = new CloudTransfer();
        String user_name = CoreStringUtils.encodeForUrl(userName);
        String bmFile = transfer.exportBookMarks(database, ssid);
        String fileMd5 = transfer.getStringMd5(bmFile);
        String where = "ssid='" + sqlEscape(ssid) + "' and " + "user_name='" + sqlEscape(userName) + "'";
        Cursor cursor = null;
        boolean isUpdate = true;
        int local_revison = 0;
        if (database != null) {
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query("book_mark_cloud_log", null, where, null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(database, "book_mark_cloud_log", null, where, null, null, null, null);
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                local_revison = cursor.getInt(cursor.getColumnIndex("revision"));
                isUpdate = true;
            } else {
                isUpdate = false;
            }
            cursor.close();
        }
        String server_url = cloudServiceUrl + "/download.php?ssid=" + ssid + "&user_name=" + user_name + "&up_type=1&file_md5=" + fileMd5 + "&local_revison=" + local_revison;
        CloudResult result = transfer.downloadContent(server_url);
        if (result.result != 0) {
            return 0;
        }
        if (database != null && result.resultCode == 1 && isBookMarkJsonComplete(result.content)) {
            importBookMarks(ssid, database, result.content);
            // fileMd5 is replaced by the hash of the imported content, so last_update_md5
            // describes the server data rather than the earlier local export.
            fileMd5 = transfer.getStringMd5(result.content);
            long unixtime = System.currentTimeMillis();
            if (!isUpdate) {
                ContentValues cv = new ContentValues();
                cv.put("ssid", ssid);
                cv.put("user_name", userName);
                cv.put("revision", result.newRevision);
                cv.put("last_update_md5", fileMd5);
                cv.put("update_time", unixtime);
                if (!(database instanceof SQLiteDatabase)) {
                    database.insert("book_mark_cloud_log", null, cv);
                } else {
                    NBSSQLiteInstrumentation.insert(database, "book_mark_cloud_log", null, cv);
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("revision", result.newRevision);
                cv.put("last_update_md5", fileMd5);
                cv.put("update_time", unixtime);
                if (!(database instanceof SQLiteDatabase)) {
                    database.update("book_mark_cloud_log", cv, where, null);
                } else {
                    NBSSQLiteInstrumentation.update(database, "book_mark_cloud_log", cv, where, null);
                }
            }
            if (result.sendBroadcast == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("cloud_notify_type", 1);
                sendBroadcast(intent);
            }
        }
        return 0;
    }

    // Reads every bookmark entry so that incomplete content is found before anything is replaced
    static boolean isBookMarkJsonComplete(String jsonString) {
        // Malformed text, a missing key or a value of the wrong type raises JSONException and
        // gives false. For example, an entry with "page_no":"x" fails getInt, so downloadBookMarks
        // skips the import and the existing bookmarks stay. An empty array "[]" passes, and
        // importing it would delete all bookmarks and insert none.
        try {
            JSONArray array = NBSJSONArrayInstrumentation.init(jsonString);
            for (int i = 0; i < array.length(); i++) {
                array.getJSONObject(i).getInt("bmtype");
                array.getJSONObject(i).getString("title");
                array.getJSONObject(i).getInt("page_type");
                array.getJSONObject(i).getInt("page_no");
                array.getJSONObject(i).getString("remark");
                array.getJSONObject(i).getString("font_type");
                array.getJSONObject(i).getInt("font_no");
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; work arrives only through started intents.
        return null;
    }

    /**
     * Replaces all bookmarks for ssid with the entries in jsonString. The DAO first deletes by
     * ssid, then inserts type 0 entries as page bookmarks and type 1 entries as text bookmarks;
     * other bmtype values are read but not inserted. A JSONException partway through leaves the
     * earlier entries inserted and the rest missing. downloadBookMarks runs isBookMarkJsonComplete
     * first, so that case does not arise from its calls.
     */
    protected void importBookMarks(String ssid, SQLiteDatabase database, String jsonString) {
        try {
            JSONArray array = NBSJSONArrayInstrumentation.init(jsonString);
            BookMarkDao dao = new BookMarkDao(null);
            dao.deleteBySsid(ssid);
            for (int i = 0; i < array.length(); i++) {
                int bm_type = array.getJSONObject(i).getInt("bmtype");
                String title = array.getJSONObject(i).getString("title");
                int page_type = array.getJSONObject(i).getInt("page_type");
                int page_num = array.getJSONObject(i).getInt("page_no");
                String remark = array.getJSONObject(i).getString("remark");
                String font = array.getJSONObject(i).getString("font_type");
                int font_size = array.getJSONObject(i).getInt("font_no");
                if (bm_type == 0) {
                    // Page bookmarks get no title or remark, and both kinds pass an empty string
                    // as the last argument.
                    dao.insertPageBookMark(ssid, page_type, page_num, font_size, font, "");
                } else if (bm_type == 1) {
                    dao.insertTextBookMark(ssid, title, page_type, page_num, remark, font_size, font, "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
