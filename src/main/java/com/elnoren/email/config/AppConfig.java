package com.elnoren.email.config;

import javax.mail.Session;

/**
 * Run-time settings of the mail module: the logged-in mail session, the page size of mail lists,
 * the default folders (name and type as stored in FolderTable) and where the cache DB lives.
 */
public class AppConfig {

    /** The session set by the auto-login of the bound account. */
    public static Session SESSION;
    /** The session set by an explicit login (BindAccountLoader). */
    public static Session session;

    public static int pageSize = 20;

    /**
     * The mail server the module reads from: its host, port and JavaMail store protocol
     * ("imaps" over SSL, or "imap"). Set them to point the module at another server.
     */
    public static String mailServerName = "imap.mail.example";
    public static int mailServerPort = 993;
    public static String mailStoreProtocol = "imaps";

    public static String inboxFName = "INBOX";
    public static int inboxType = 1;
    public static String sentFName = "Sent Messages";
    public static int sentType = 2;
    public static String trashFName = "Deleted Messages";
    public static int trashType = 3;
    public static String draftFName = "Drafts";
    public static int draftType = 4;
    public static String spamFName = "Junk";
    public static int spamType = 5;
    public static String inform = "Inform";
    public static int informType = 6;

    /** Custom folders are created under this parent; they are shown by their last segment. */
    public static String folderParentName = "INBOX";

    /** The cache DB stays in the app's private storage. */
    public static boolean useSdCardDatabase() {
        return false;
    }
}
