package com.gartetor.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Turns what the picker hands back (a plain path, a file:// uri or a content:// uri of the media
 * store) into a file path.
 */
public class ImagePathUtils {

    private ImagePathUtils() {
    }

    /**
     * The file path, or null when path is empty or the media store does not know the uri.
     */
    public static String getRealPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        if (!path.startsWith("content://")) {
            return path;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(path),
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
