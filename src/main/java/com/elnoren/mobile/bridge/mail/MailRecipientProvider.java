package com.elnoren.mobile.bridge.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnoren.email.activity.EmailLoginActivity;
import com.elnoren.email.manager.RecipientProvider;
import com.elnoren.email.manager.RecipientStore;
import com.elnoren.email.utils.ThreadHelper;

import org.json.JSONArray;

/**
 * The app's side of the mail module's RecipientProvider (RecipientStore, StudyUidManager and
 * LoginRouter hold it): the recipients are the contacts' mail addresses, the account info the
 * module keeps is stored per app user in the app's preferences (the app user's uid until the
 * module saves other info), and the picker is the mail login that binds an account.
 */
public class MailRecipientProvider implements RecipientProvider {

    private static final String PREFS = "mail_account_info";

    private final Context context;
    private final MailBridge host = new MailBridge();

    public MailRecipientProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public JSONArray loadRecipients(Context context) {
        JSONArray emails = host.getContactEmails(context);
        return emails == null ? new JSONArray() : emails;
    }

    @Override
    public void saveRecipients(Context context, String json) {
        prefs(context).edit().putString(host.getCurrentUid(context), json).commit();
    }

    @Override
    public String readRecipients(Context context) {
        String uid = host.getCurrentUid(context);
        return prefs(context).getString(uid, uid);
    }

    @Override
    public void openRecipientPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EmailLoginActivity.class), requestCode);
    }

    /** Reloads the cached recipient list from the contacts, off the main thread. */
    @Override
    public void onRecipientsChanged() {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                RecipientStore.getInstance().loadRecipients(context);
            }
        });
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
