package com.elnoren.email.dao;

/**
 * Table and column names of the mail cache DB (elnoren_mail.db). The column arrays follow the
 * order in which the DAOs index them; the names match the CREATE statements in EmailDbHelper.
 */
public interface DbContract {

    String AccountTable = "AccountTable";
    String ServerTable = "ServerTable";
    String FolderTable = "FolderTable";
    String MailTable = "MailTable";
    String AttachmentTable = "AttachmentTable";
    String FailQueueTable = "FailQueueTable";
    String AccountBindTable = "AccountBindTable";

    String[] ACCOUNT_COLUMNS = {"uid", "loginName"};

    String[] SERVER_COLUMNS = {"loginName", "password", "connectionType", "serverName", "port",
            "authType", "authToken", "protocol", "uid"};

    String[] FOLDER_COLUMNS = {"folderId", "folderName", "uid", "type", "unReadMailCount"};

    String[] FAIL_QUEUE_COLUMNS = {"uid", "folderId", "msgId", "msgUid", "isHasAttach", "optType",
            "type", "optParam1", "optParam2", "optParam3", "optParam4", "optParam5", "optCount",
            "failTime", "lastOptTime"};

    String[] ACCOUNT_BIND_COLUMNS = {"studyUid", "uid", "loginName", "isDelete", "isCurrent"};
}
