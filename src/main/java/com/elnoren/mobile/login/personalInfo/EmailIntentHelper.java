/*
 * Builds an ACTION_SEND intent for writing an email. It tries the stock email app's compose
 * activity first, then the Gmail compose activity, and uses canResolveIntent to check each one
 * through PackageManager.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 检测主流邮箱app类
 */
public class EmailIntentHelper {
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        return pm.resolveActivity(intent, 0) != null;
    }

    public static Intent createEmailIntent(Context context) {
        // 1.to find the default email app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.android.email", "com.android.email.activity.MessageCompose"));
        if (!canResolveIntent(context, intent)) {
            // 2.to find the gmail app explicitly.
            intent.setComponent(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
            if (!canResolveIntent(context, intent)) {
                // If neither explicit component resolves, clearing the component makes the intent
                // implicit, so the system picks among apps that handle the MIME type set below.
                intent.setComponent(null);
            }
        }
        // The type is set after the component choice, so it applies to all three outcomes.
        intent.setType("message/rfc822");
        return intent;
    }
}
