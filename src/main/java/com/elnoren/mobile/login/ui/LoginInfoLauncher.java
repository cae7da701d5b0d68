/*
 * Static helpers that open LoginInfoActivity with a "uid" extra, a "puid" extra, or both.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.Intent;

public class LoginInfoLauncher {
    /**
     * Passes a null puid, so the "puid" extra is present but null.
     */
    public static void startByUid(Context context, String uid) {
        start(context, uid, null);
    }

    public static void start(Context context, String uid, String  puid) {
        Intent i = new Intent(context, LoginInfoActivity.class);
        i.putExtra("puid", puid);
        i.putExtra("uid", uid);
        context.startActivity(i);
    }

    /**
     * Unlike start, this sets no "uid" extra at all.
     */
    public static void startByPuid(Context context, String puid) {
        Intent i = new Intent(context, LoginInfoActivity.class);
        i.putExtra("puid", puid);
        context.startActivity(i);
    }

    /**
     * Puts the same extras as start.
     */
    public static void startByUidAndPuid(Context context, String uid, String puid) {
        Intent i = new Intent(context, LoginInfoActivity.class);
        i.putExtra("uid", uid);
        i.putExtra("puid", puid);
        context.startActivity(i);
    }

}
