package com.elnoren.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the EPUB reader: sizes and dates for display, the network state, and whether
 * the host app has a signed-in user (marks are only uploaded for one).
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /** Whether the host gives a signed-in user id. */
    public static boolean hasUserPuid() {
        return !TextUtils.isEmpty(CReader.get().getUserPuid());
    }

    /** Whether a user is signed in, so that the view model's marks may be synced to the server. */
    public static boolean isUserLoggedIn(EpubViewModel viewModel) {
        return viewModel != null && hasUserPuid();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** A byte count as B, KB, MB or GB with the given number of decimals, e.g. "1.25MB". */
    public static String formatFileSize(long size, int decimals) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + units[0];
        }
        return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value) + units[unit];
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** The text without one pair of surrounding double quotes. */
    public static String trimQuotes(String text) {
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
