/*
 * Static helpers for book pages and files. They turn a numeric page type into a display name, from
 * string resources or from fixed Chinese labels, build a book's file path, and hash the start of a
 * file. Resource lookups go through the application context from ReaderApp, so that context must
 * be available.
 */
package com.elnoren.reader.pdz;

import android.text.TextUtils;

import com.elnoren.reader.R;
import com.elnoren.reader.ReaderApp;
import com.elnoren.reader.pdz.bean.Book;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PageUtils {

    public static final String[] pageNames = new String[]{
            "未知页",
            "封面页",
            "书名页",
            "版权页",
            "前言页",
            "正文页",
            "插页",
            "附录页",
            "封底页",
    };

    /**
     * Types 1 to 9 map to their own string resources. Any other value, including 0 and negatives,
     * returns the unknown-page string read before the switch.
     */
    public static String localizedPageName(int pageType) {
        String result = ReaderApp.getAppContext().getString(R.string.lib_reader_unk_page);
        switch (pageType) {
            case 1:
                result = getResourceString(R.string.lib_reader_cov_page);
                break;
            case 2:
                result = getResourceString(R.string.lib_reader_bok_page);
                break;
            case 3:
                result = getResourceString(R.string.lib_reader_leg_page);
                break;
            case 4:
                result = getResourceString(R.string.lib_reader_fow_page);
                break;
            case 5:
                result = getResourceString(R.string.lib_reader_cat_page);
                break;
            case 6:
                result = getResourceString(R.string.lib_reader_txt_page);
                break;
            case 7:
                result = getResourceString(R.string.lib_reader_insert_page);
                break;
            case 8:
                result = getResourceString(R.string.lib_reader_att_page);
                break;
            case 9:
                result = getResourceString(R.string.lib_reader_bac_page);
                break;
            default:
                break;
        }
        return result;
    }

    public static String getResourceString(int resourceId) {
        return ReaderApp.getAppContext().getString(resourceId);
    }

    /**
     * Returns the hex digest of the bytes read, or null if the file cannot be opened or read or
     * MD5 is unavailable; an empty file hashes zero bytes.
     */
    public static String computeMd5(File file) {
        String md5 = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            // only the first 1024 bytes are hashed
            int length = 1024;
            byte[] buffer;
            if (file.length() > 1024) {
                buffer = new byte[1024];
            } else {
                length = (int) file.length();
                buffer = new byte[length];
            }
            fis.read(buffer, 0, length);
            msgDigest.update(buffer, 0, length);
            fis.close();
            // Signum 1 treats the digest as an unsigned number, and toString(16) drops leading
            // zeros, so the string can be shorter than 32 characters.
            BigInteger bi = new BigInteger(1, msgDigest.digest());
            md5 = bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return md5;
    }

    public static File getBookFile(File folderUser, Book book) {
        // A non-empty bookPath is used as is. Without one, the path comes from the user folder and
        // ssId: ssId s with extension e gives folderUser/s/s+e.
        if (TextUtils.isEmpty(book.bookPath)) {
            return getBookFileByIdAndExt(folderUser, book.ssId, book.getBookExt());
        }
        return new File(book.bookPath);
    }

    public static File getBookFileByIdAndExt(File folderUser, String ssid, String ext) {
        return new File(childFile(folderUser, ssid), ssid + ext);
    }

    public static File childFile(File parent, String name) {
        return new File(parent, name);
    }

    /**
     * Uses the same type numbers as localizedPageName, but with fixed Chinese labels that do not
     * follow the device language; any type outside 1 to 9 gives the unknown label.
     */
    public static String defaultPageName(int pageType) {
        String result;
        switch (pageType) {
            case 1:
                result = "封面页";
                break;
            case 2:
                result = "书名页";
                break;
            case 3:
                result = "版权页";
                break;
            case 4:
                result = "前言页";
                break;
            case 5:
                result = "目录页";
                break;
            case 6:
                result = "正文页";
                break;
            case 7:
                result = "插页";
                break;
            case 8:
                result = "附录页";
                break;
            case 9:
                result = "封底页";
                break;
            default:
                result = "未知页";
                break;
        }
        return result;
    }
}
