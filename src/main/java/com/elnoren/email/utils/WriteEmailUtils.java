package com.elnoren.email.utils;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.email.activity.EmailPullHomeActivity;

/**
 * Entry of the web page's "writeMail" option. The app has no compose page yet, so this opens the
 * mail home (which asks for the mail login first when no account is bound) and hands over the
 * page's raw param under EXTRA_WRITE_PARAM for the compose step.
 */
public class WriteEmailUtils {

    public static final String EXTRA_WRITE_PARAM = "write_email_param";

    public static void writeEmail(Activity activity, String param) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, EmailPullHomeActivity.class);
        intent.putExtra(EXTRA_WRITE_PARAM, param);
        activity.startActivity(intent);
    }
}
