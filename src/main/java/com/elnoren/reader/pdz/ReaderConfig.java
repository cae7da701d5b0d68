/*
 * Static accessors for host-app settings, each read through the callback registered with CReader,
 * plus paths and content URIs derived from them. When the callback returns null, the home folder
 * falls back to a fixed folder on external storage.
 */
package com.elnoren.reader.pdz;

import android.net.Uri;
import android.os.Environment;

import com.elnoren.reader.CReader;

import java.io.File;

public class ReaderConfig {

    public static int getUniqueId() {
        return CReader.get().getCallback().getUniqueId();
    }

    public static File getHomeFolder() {
        File folder = CReader.get().getCallback().getHomeFolder();
        if (folder == null) {
            folder = new File(Environment.getExternalStorageDirectory(), "examplereader/examplereadermobile");
        }
        return folder;
    }

    public static String getPackageName() {
        return CReader.get().getCallback().getPackageName();
    }

    public static boolean isOneUserDb() {
        return CReader.get().getCallback().isOneUserDb();
    }

    public static String getUsersPath() {
        return getHomeFolder().getAbsolutePath() + "/Users";
    }

    public static String getAuthority() {
        return getPackageName() + ".dao";
    }

    public static Uri getBooksUri() {
        return Uri.parse("content://" + getAuthority() + "/books");
    }

    public static Uri getBookUri() {
        // Ends with a slash, like the shelf book URI, unlike the books and recents URIs.
        return Uri.parse("content://" + getAuthority() + "/book/");
    }

    public static Uri getShelfBookUri() {
        return Uri.parse("content://" + getAuthority() + "/shelf/simple/book/");
    }

    public static Uri getRecentsUri() {
        return Uri.parse("content://" + getAuthority() + "/recents");
    }

}
