package com.elnoren.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every method catches its exceptions and returns false or the given default. Writes use commit(),
 * which is synchronous, and its result is returned.
 */
public class PreferencesUtil {


    private PreferencesUtil() {
    }

    /**
     * 清空XML配置
     *
     * @param context 安卓上下文
     * @param name    文件名
     */
    public static boolean clearPreferences(Context context, String name) {
        try {
            // A null context or empty name returns false without touching storage.
            if (context != null && EmptyUtil.isNotEmpty(name)) {
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 移除文件的项目
     *
     * @param context 上下文
     * @param name    文件名
     * @param key     key
     */
    public static boolean removePreference(Context context, String name, String key) {
        try {
            if (context != null && EmptyUtil.isNotEmpty(name)) {
                // The key is not checked here. A null key is passed straight to remove().
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 存储字符值
     *
     * @param context 安卓上下文
     * @param name    文件名
     * @param key     key
     * @param value   值
     */
    public static boolean putString(Context context, String name, String key, String value) {
        return putValue(context, name, key, value);
    }


    /**
     * 存储Set<String>值
     *
     * @param context 安卓上下文
     * @param name    文件名
     * @param key     key
     * @param value   值
     */
    public static boolean putStringSet(Context context, String name, String key, Set<String> value) {
        return putValue(context, name, key, value);
    }


    /**
     * 存储boolean值
     *
     * @param context 安卓上下文
     * @param name    文件名
     * @param key     key
     * @param value   值
     */
    public static boolean putBoolean(Context context, String name, String key, boolean value) {
        return putValue(context, name, key, value);
    }


    /**
     * 存储int值
     *
     * @param context 安卓上下文
     * @param name    文件名
     * @param key     key
     * @param value   值
     */
    public static boolean putInt(Context context, String name, String key, int value) {
        return putValue(context, name, key, value);
    }

    /**
     * 存储long值
     *
     * @param context 安卓上下文
     * @param name    文件名
     * @param key     key
     * @param value   值
     */
    public static boolean putLong(Context context, String name, String key, long value) {
        return putValue(context, name, key, value);
    }


    /**
     * 存储float值
     *
     * @param context 安卓上下文
     * @param name    文件名
     * @param key     key
     * @param value   值
     */
    public static boolean putFloat(Context context, String name, String key, float value) {
        return putValue(context, name, key, value);
    }

    private static boolean putValue(Context context, String name, String key, Object value) {
        try {
            // An empty name or key is rejected before any editor is opened.
            if (context == null || EmptyUtil.isEmpty(name) || EmptyUtil.isEmpty(key)) return false;
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            boolean result = false;
            if (value == null) {
                // A null value deletes the key through a separate editor and commit. The editor
                // opened above is left unused.
                result = removePreference(context, name, key);
            } else if (value instanceof String) {
                result = editor.putString(key, (String) value).commit();
            } else if (value instanceof Set) {
                // The cast is unchecked. The set's elements are not verified to be Strings.
                result = editor.putStringSet(key, (Set<String>) value).commit();
            } else if (value instanceof Boolean) {
                result = editor.putBoolean(key, (Boolean) value).commit();
            } else if (value instanceof Integer) {
                result = editor.putInt(key, (Integer) value).commit();
            } else if (value instanceof Long) {
                result = editor.putLong(key, (Long) value).commit();
            } else if (value instanceof Float) {
                result = editor.putFloat(key, (Float) value).commit();
            }
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Returns defValue for a null context, an empty name or key, or any exception. This includes a
     * key stored under a different type, whose cast failure is caught here.
     */
    public static String getString(Context context, String name, String key, String defValue) {
        try {
            if (context != null && EmptyUtil.isNotEmpty(name) && EmptyUtil.isNotEmpty(key))
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }


    /**
     * 获取Set<String>值
     *
     * @param context 上下文
     * @param name    配置名
     * @param key     key
     * @param defVal  默认值
     * @return 值
     */
    public static Set<String> getStringSet(Context context, String name, String key, Set<String> defVal) {
        try {
            if (context != null && EmptyUtil.isNotEmpty(name) && EmptyUtil.isNotEmpty(key))
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).getStringSet(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }


    /**
     * 获取布尔类型值
     *
     * @param context 上下文
     * @param name    配置名
     * @param key     key
     * @param defVal  默认值
     * @return 值
     */
    public static boolean getBoolean(Context context, String name, String key, boolean defVal) {
        try {
            if (context != null && EmptyUtil.isNotEmpty(name) && EmptyUtil.isNotEmpty(key))
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }


    /**
     * 获取int类型值
     *
     * @param context 上下文
     * @param name    配置名
     * @param key     key
     * @param defVal  默认值
     * @return 值
     */
    public static int getInt(Context context, String name, String key, int defVal) {
        try {
            if (context != null && EmptyUtil.isNotEmpty(name) && EmptyUtil.isNotEmpty(key))
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }


    /**
     * 获取long类型值
     *
     * @param context 上下文
     * @param name    配置名
     * @param key     key
     * @param defVal  默认值
     * @return 值
     */
    public static long getLong(Context context, String name, String key, long defVal) {
        try {
            if (context != null && EmptyUtil.isNotEmpty(name) && EmptyUtil.isNotEmpty(key))
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }


    /**
     * 获取float类型值
     *
     * @param context 上下文
     * @param name    配置名
     * @param key     key
     * @param defVal  默认值
     * @return 值
     */
    public static float getFloat(Context context, String name, String key, float defVal) {
        try {
            if (context != null && EmptyUtil.isNotEmpty(name) && EmptyUtil.isNotEmpty(key))
                return context.getSharedPreferences(name, Context.MODE_PRIVATE).getFloat(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }


    /**
     * 获取所有配置
     *
     * @param context 上下文
     * @param name    配置名
     * @return 所有
     */
    public static Map<String, ?> getAll(Context context, String name) {
        // Unlike the other readers, this method has no try block, so exceptions from getAll()
        // reach the caller. A null context or empty name yields a new empty map.
        Map<String, Object> map = new HashMap<>();
        if (context != null && EmptyUtil.isNotEmpty(name))
            return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
        return map;
    }
}
