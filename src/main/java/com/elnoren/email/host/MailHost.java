package com.elnoren.email.host;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;

/**
 * What the mail module needs from the app it runs in: the contacts' mail addresses, the cloud
 * disk, the current user id and a refresh of the chat list.
 */
public interface MailHost {

    /** Each entry holds "email", "name", "fullpinyin" and "simplepinyin"; null without contacts. */
    JSONArray getContactEmails(Context context);

    void openCloudFile(Context context, String filePath);

    String getCurrentUid(Context context);

    void postChatRefresh();

    /** Opens the cloud disk to pick files; the choice comes back under requestCode. */
    void openCloudFileList(Activity activity, int requestCode);
}
