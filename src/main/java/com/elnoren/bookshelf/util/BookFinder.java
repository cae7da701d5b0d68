package com.elnoren.bookshelf.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.document.Book;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Helpers around shelf books: the book a special-topic download describes, shelf search titles
 * and whether the shelf is on screen.
 */
public class BookFinder {

    /**
     * The book of a special-topic download's JSON (the "value" the download page passes):
     * {"key":"prefix_id","downUrl":..,"content":{"appname":..,"logopath":..,
     * "otherConfig":{"author":..}}}. Null when the JSON has no key or cannot be read.
     */
    public static Book parseBook(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            String key = json.optString("key");
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            int index = key.indexOf("_");
            Book book = new Book();
            book.ssid = index == -1 ? key : key.substring(index + 1);
            book.bookProtocol = json.optString("downUrl", null);
            JSONObject contentObj = json.optJSONObject("content");
            if (contentObj != null) {
                book.title = contentObj.optString("appname", null);
                book.cover = contentObj.optString("logopath", null);
                JSONObject otherConfig = contentObj.optJSONObject("otherConfig");
                if (otherConfig != null) {
                    book.author = otherConfig.optString("author", null);
                }
            }
            String url = book.bookProtocol;
            if (url != null) {
                int query = url.indexOf('?');
                String path = query == -1 ? url : url.substring(0, query);
                int dot = path.lastIndexOf('.');
                if (dot != -1 && dot > path.lastIndexOf('/')) {
                    int type = Book.getBookType(path.substring(dot).toLowerCase());
                    if (type != -1) {
                        book.bookType = type;
                    }
                }
            }
            return book;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The search key of a title: trimmed, inner white space runs made one space; "" for null. */
    public static String normalizeTitle(String title) {
        if (title == null) {
            return "";
        }
        return title.trim().replaceAll("\\s+", " ");
    }

    /** Whether one of this app's tasks holds an activity of the given class. */
    public static boolean hasActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || className == null) {
            return false;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo info;
            try {
                info = task.getTaskInfo();
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (matches(info.baseActivity, className) || matches(info.topActivity, className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(ComponentName component, String className) {
        return component != null && className.equals(component.getClassName());
    }

    /** Whether the app is in the foreground, so a shelf screen can be seen. */
    public static boolean isShelfVisible(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName != null && process.processName.startsWith(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
