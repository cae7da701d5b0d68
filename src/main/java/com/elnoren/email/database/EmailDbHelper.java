/*
 * Creates and migrates the app's SQLite schema through SQLiteOpenHelper: seven tables for
 * accounts, server settings, folders, mails, attachments, a failed-operation queue and account
 * bindings. A synchronized getInstance hands out one shared helper built on the application
 * context. releaseInstance closes that helper's database and drops it, so the next getInstance
 * builds a new one. onCreate runs CREATE TABLE IF NOT EXISTS statements, and onUpgrade reuses it
 * for files below version 2. onUpgrade then re-issues later CREATE statements per version step, so
 * each step does nothing when its table already exists.
 */
package com.elnoren.email.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elnoren.email.dao.DbContract;
import com.elnoren.email.utils.LogUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * sqlite ops..
 */

@NBSInstrumented
public class EmailDbHelper extends SQLiteOpenHelper implements DbContract {
    /**
     * The CREATE statements spell table names as literals. Only accountBindTable (in a CREATE) and
     * failQueueTable (in the DROP) are concatenated into SQL, so renaming a field here does not
     * rename its table.
     */
    public static String accountTable = "AccountTable";
    public static String serverTable = "ServerTable";
    public static String folderTable = "FolderTable";
    public static String mailTable = "MailTable";
    public static String attachmentTable = "AttachmentTable";
    public static String failQueueTable = "FailQueueTable";
    private static final String logTag = "EmailDBHelper.class";
    private static String databaseName = "elnoren_mail.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old value on the next
     * open. For example, a version-2 file opened at 3 runs only the oldVersion < 3 block.
     */
    private static final int databaseVersion = 3;
    /**
     * Shared helper created lazily by getInstance and cleared by releaseInstance; the public
     * constructor builds helpers that never touch this field.
     */
    private static EmailDbHelper instance;
    public static final String accountBindTable = "AccountBindTable";


    public EmailDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    public static synchronized EmailDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to a caller's Activity
            // or Service context.
            instance = new EmailDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Called by SQLiteOpenHelper for a brand-new file and by onUpgrade for files older than
     * version 2, so every statement must tolerate tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // AUTOINCREMENT keeps SQLite from reusing a deleted uid, so rows in other tables that
        // still carry an old uid never match a new account.
        String createUserTable = "CREATE TABLE IF NOT EXISTS AccountTable (uid INTEGER primary key autoincrement, loginName TEXT)";
        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createUserTable);

        // No primary key or unique constraint, so the schema allows several server rows for one
        // uid.
        String createServerTable = "CREATE TABLE IF NOT EXISTS ServerTable (loginName  TEXT,"
                + " password TEXT"
                + ", connectionType  INTEGER "
                + ",serverName TEXT"
                + ", port INTEGER"
                + ", authType INTEGER"
                + ", authToken TEXT"
                + ", protocol INTEGER"
                + ", uid INTEGER"
                + ", FOREIGN KEY(uid) REFERENCES AccountTable(uid))";

        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createServerTable);

        String createFolderTable = "CREATE TABLE IF NOT EXISTS FolderTable (\n" +
                "                    folderId INTEGER PRIMARY KEY autoincrement, uid INTEGER, \n" +
                "                    folderName TEXT, \n" +
                "                    unReadMailCount INTEGER,\n" +
                "                    type INTEGER, \n" +
                "                    FOREIGN KEY(uid) REFERENCES AccountTable(uid))";

        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createFolderTable);

        /**
         * create mail table, holding both the headers and the content of each mail.
         */
        String createMailTable = "CREATE TABLE IF NOT EXISTS MailTable (\n" +
                "mailID INTEGER  PRIMARY KEY autoincrement, \n" +
                "uid INTEGER, \n" +
                "folderId INTEGER, \n" +
                "isStar INTEGER, \n" +
                "isEnvelope INTEGER, \n" +
                "subject TEXT, \n" +
                "fromAdd TEXT, \n" +
                "toAdd TEXT, \n" +
                "cc TEXT, \n" +
                "bcc TEXT, \n" +
                "body TEXT, \n" +
                "textBody TEXT, \n" +
                "msgId TEXT, \n" +
                "msgUid TEXT, \n" +
                "isHasAttach INTEGER, \n" +
                "msgnum INTEGER, \n" +
                "isHtml INTEGER, \n" +
                "data BLOB, \n" +
                "attachmentId TEXT, \n" +
                "dateTime TimeStamp, \n" +
                "isRead INTEGER, \n" +
                "action INTEGER, \n" +
                "status INTEGER, \n" +
                "error BLOB\n" +
                ")";
        // SQLite gives the TimeStamp type NUMERIC affinity, because the name contains none of the
        // INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB fragments.
        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createMailTable);


        /**
         * create a attachment table
         */
        String createAttachmentTable = "CREATE TABLE IF NOT EXISTS AttachmentTable ( msgId TEXT, localPath TEXT, attachName TEXT, remoteUrl TEXT, favorite INTEGER)";
        // Attachments carry no uid or row key and are tied to mails only through the text msgId.
        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createAttachmentTable);

        String createFailQueueTable = "CREATE TABLE IF NOT EXISTS FailQueueTable (\n" +
                "uid INTEGER, \n" +
                "folderId INTEGER, \n" +
                "msgId TEXT, \n" +
                "msgUid TEXT, \n" +
                "isHasAttach INTEGER, \n" +
                "optType INTEGER, \n" +
                "type INTEGER, \n" +
                "optParam1 TEXT, \n" +
                "optParam2 TEXT, \n" +
                "optParam3 TEXT, \n" +
                "optParam4 TEXT, \n" +
                "optParam5 TEXT, \n" +
                "optCount INTEGER, \n" +
                "failTime INTEGER, \n" +
                "lastOptTime INTEGER\n" +
                ")";
        // No key or unique constraint, so the same msgId and optType can be queued more than once.
        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createFailQueueTable);


        // The same statement is repeated in onUpgrade, so a column change must be made in both
        // places to keep new and upgraded files alike.
        String createAccountBindTable = "CREATE TABLE IF NOT EXISTS " + accountBindTable + " (\n" +
                "uid INTEGER, \n" +
                "studyUid TEXT, \n" +
                "loginName TEXT, \n" +
                "isDelete INTEGER, \n" +
                "isCurrent INTEGER \n" +
                ")";

        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createAccountBindTable);

    }

    /**
     * Steps are cumulative. A version-1 file opened at 3 runs onCreate, which builds every missing
     * table, and then the < 3 block, whose IF NOT EXISTS statements now do nothing. Tables that
     * already exist keep their old columns, since nothing here alters a table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {

            // db.getVersion() still reports the old version here, because SQLiteOpenHelper records
            // newVersion only after onUpgrade returns.
            LogUtil.log(logTag, "当oldVersion < 2 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            /**
             * create every table that does not exist yet.
             */
            onCreate(db);
        }

        // For a version-2 file this is the only block that runs, adding the two tables such a file
        // may lack.
        if (oldVersion < 3) {
            LogUtil.log(logTag, "当oldVersion < 3 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            String createAccountBindTable = "CREATE TABLE IF NOT EXISTS " + accountBindTable + " (\n" +
                    "uid INTEGER, \n" +
                    "studyUid TEXT, \n" +
                    "loginName TEXT, \n" +
                    "isDelete INTEGER, \n" +
                    "isCurrent INTEGER \n" +
                    ")";

            NBSSQLiteInstrumentation.execSQL(db, createAccountBindTable);

            String createFailQueueTable = "CREATE TABLE IF NOT EXISTS FailQueueTable (\n" +
                    "uid INTEGER, \n" +
                    "folderId INTEGER, \n" +
                    "msgId TEXT, \n" +
                    "msgUid TEXT, \n" +
                    "isHasAttach INTEGER, \n" +
                    "optType INTEGER, \n" +
                    "type INTEGER, \n" +
                    "optParam1 TEXT, \n" +
                    "optParam2 TEXT, \n" +
                    "optParam3 TEXT, \n" +
                    "optParam4 TEXT, \n" +
                    "optParam5 TEXT, \n" +
                    "optCount INTEGER, \n" +
                    "failTime INTEGER, \n" +
                    "lastOptTime INTEGER\n" +
                    ")";
            NBSSQLiteInstrumentation.execSQL(db, createFailQueueTable);
        }
        // This step belongs to version 4, so it runs only when the upgrade target reaches
        // version 4.
        if (oldVersion < 4 && newVersion >= 4) {
            LogUtil.log(logTag, "当oldVersion < 4 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            // Dropping first discards any queued rows and lets the CREATE below apply its column
            // list, which IF NOT EXISTS alone would skip on an existing table.
            String sql = "DROP TABLE IF EXISTS " + failQueueTable;
            NBSSQLiteInstrumentation.execSQL(db, sql);

            String createFailQueueTable = "CREATE TABLE IF NOT EXISTS FailQueueTable (\n" +
                    "uid INTEGER, \n" +
                    "folderId INTEGER, \n" +
                    "msgId TEXT, \n" +
                    "msgUid TEXT, \n" +
                    "isHasAttach INTEGER, \n" +
                    "optType INTEGER, \n" +
                    "type INTEGER, \n" +
                    "optParam1 TEXT, \n" +
                    "optParam2 TEXT, \n" +
                    "optParam3 TEXT, \n" +
                    "optParam4 TEXT, \n" +
                    "optParam5 TEXT, \n" +
                    "optCount INTEGER, \n" +
                    "failTime INTEGER, \n" +
                    "lastOptTime INTEGER\n" +
                    ")";
            NBSSQLiteInstrumentation.execSQL(db, createFailQueueTable);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }


    /**
     * Acts on the static instance, not on this object. getWritableDatabase opens the file if it is
     * closed, any failure is logged rather than thrown, and instance is cleared either way.
     */
    public void releaseInstance() {
        if (instance != null) {
            try {
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                LogUtil.log(logTag, Log.getStackTraceString(e));
            }
            instance = null;
        }
    }


}
