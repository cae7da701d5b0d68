/*
 * A process-wide singleton with two entry points. onMessage parses a pass-through message, stores
 * it once for the signed-in user, and raises a local notification. onNotification opens
 * PushNotificationActivity with the best title and text available.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.messagecenter.MessageDao;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * The app's push messages: a pass-through message is a message-centre profile; it is kept for the
 * current user and shown as a local notification carrying the message, and opening that
 * notification shows the message on PushNotificationActivity.
 */
public class PushMessageHandler implements PushMessageListener {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final PushMessageHandler INSTANCE = new PushMessageHandler();

    private PushMessageHandler() {
    }

    public static PushMessageHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void onMessage(Context context, String message) {
        // An unparsable message is dropped outright, with no storage and no notification.
        MessageProfile profile = PushMessageParser.parse(message);
        if (profile == null) {
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        // When there is no account manager or no signed-in user, storage is skipped, but the
        // notification still shows.
        Account account = accountManager != null ? accountManager.getCurrentAccount() : null;
        if (account != null) {
            // The profile is stamped with the current uid so the lookup and the stored row are per
            // user.
            profile.setUid(account.getUid());
            MessageDao dao = new MessageDao(context);
            // A duplicate id for the same user is not inserted again. A repeated push still raises
            // a notification.
            if (dao.getProfile(profile.getId(), account.getUid()) == null) {
                dao.insertProfile(profile);
            }
        }
        // The raw message travels as the notification's extras, so opening it can re-parse the
        // same profile.
        XgNotificationHelper.getInstance().showLocalNotification(context, profile.getTitle(), profile.getDescription(), message);
    }

    @Override
    public void onNotification(Context context, String title, String alert, String extras) {
        // Profile values replace the pushed title or alert only when they are non-empty. For
        // example, an empty description keeps the original alert.
        MessageProfile profile = PushMessageParser.parse(extras);
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getTitle())) {
                title = profile.getTitle();
            }
            if (!TextUtils.isEmpty(profile.getDescription())) {
                alert = profile.getDescription();
            }
        }
        Intent intent = new Intent(context, PushNotificationActivity.class);
        // The context may not be an activity, which makes NEW_TASK required to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("message", alert);
        context.startActivity(intent);
    }
}
