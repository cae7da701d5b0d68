package com.elnoren.util;

import android.text.TextUtils;

import com.elnoren.document.Book;

import java.io.File;
import java.util.Locale;

/**
 * Where a book's file and cover lie in the app's home folder: books as "ssid + extension" in the
 * download folder (unless the book has its own path), covers as "covers/ssid.jpg".
 */
public class BookFileLocator {

    public static final String COVER_FOLDER = "covers";
    public static final String COVER_EXT = ".jpg";

    /** The book's own path when it has one, otherwise ssid plus the type's extension in the download folder. */
    public static File getBookFile(Book book) {
        if (!TextUtils.isEmpty(book.bookPath)) {
            return new File(book.bookPath);
        }
        return new File(AppConfig.DOWNLOAD_DIR, book.ssid + book.getBookExt());
    }

    /** Only the ssid is known here, so the one file it names is the book's cover. */
    public static File getBookFile(String ssid) {
        return getCoverFile(ssid);
    }

    public static String getBookPath(Book book) {
        return getBookFile(book).getAbsolutePath();
    }

    public static File getCoverFile(String ssid) {
        return new File(new File(AppConfig.homeFolder, COVER_FOLDER), ssid + COVER_EXT);
    }

    public static File getCoverFile(Book book) {
        return getCoverFile(book.ssid);
    }

    public static String getCoverPath(Book book) {
        return getCoverFile(book).getAbsolutePath();
    }

    /** Cover by ssid, or, for a path to a book file, the cover beside that file with the same name. */
    public static File getBookCoverFile(String ssidOrPath) {
        if (ssidOrPath.indexOf(File.separatorChar) < 0) {
            return getCoverFile(ssidOrPath);
        }
        File bookFile = new File(ssidOrPath);
        String name = bookFile.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(bookFile.getParentFile(), name + COVER_EXT);
    }

    /** Path the cover is downloaded to. */
    public static String getTempPath(Book book) {
        return getCoverPath(book);
    }

    /** Size of the downloaded book file, e.g. "2.5M", or "" when it is not on disk. */
    public static String getFileInfo(Book book) {
        File file = getBookFile(book);
        if (!file.exists()) {
            return "";
        }
        long size = file.length();
        if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1fK", size / 1024f);
    }
}
