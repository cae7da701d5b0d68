package com.elnoren.email.data;

import android.content.Context;

import com.elnoren.email.database.MailDao;

/**
 * Base of the mail module's data front classes: it keeps the context and makes sure the shared
 * MailDao is opened with it before any call is forwarded.
 */
public class ForwardSender {

    protected Context context;

    public ForwardSender(Context context) {
        this.context = context;
        MailDao.getInstance().init(context);
    }
}
