/*
 * Builds an rtsp address from a shared-screen record and hands it to whichever installed app
 * handles ACTION_VIEW for it. getStreamUrl returns null when the record has no teacher address.
 * startTeacherScreen turns that null, or the lack of a player app, into a short toast instead of
 * opening anything.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elnoren.mobile.chat.bean.AttShareTeacherScreenData;

/**
 * Opens the teacher's shared screen, an RTSP stream at rtsp://teacher-ip:port/path, in a player.
 */
public class ShowScreenLauncher {

    /** The stream address, or null when the share names no teacher address. */
    public static String getStreamUrl(AttShareTeacherScreenData data) {
        if (data == null || data.getTeacherip() == null || data.getTeacherip().isEmpty()) {
            return null;
        }
        String path = data.getRtsppath() == null ? "" : data.getRtsppath();
        // A path without a leading slash gets one, so "live" becomes "/live". A null or empty path
        // stays empty, and the address then ends at the port.
        if (path.length() > 0 && !path.startsWith("/")) {
            path = "/" + path;
        }
        return "rtsp://" + data.getTeacherip().get(0) + ":" + data.getRtspport() + path;
    }

    public static void startTeacherScreen(Context context, AttShareTeacherScreenData data) {
        String url = getStreamUrl(data);
        if (url == null) {
            Toast.makeText(context, "投屏信息不完整", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the caller may pass a non-Activity context, which cannot start an
        // activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以播放投屏的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
