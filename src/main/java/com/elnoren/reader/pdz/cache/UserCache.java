/*
 * Keeps per-user account data as JSON text files under the users root directory from ReaderConfig,
 * and wraps the app's SharedPreferences reads and writes. The current user's record sits in the
 * root as user_c, while each named user has a subdirectory holding a <name>_c file. getUserDir and
 * getUserName work out the active user either from a custom directory, when custom mode is on, or
 * from the "username" field of the current-user record, and store the result in static fields. The
 * per-user getters read a <name>_c file, pull fields out through getJsonString, and hand the
 * regcode or libinfo values to Security.
 */
package com.elnoren.reader.pdz.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnoren.reader.pdz.ReaderConfig;
import com.elnoren.util.Security;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UserCache {

    /**
     * Name of the current-user file in the root directory; per-user files are named <userName>_c
     * inside the user's own subdirectory instead.
     */
    public static final String USER_FILE = "user_c";
    /**
     * Results last computed by getUserDir and getUserName, kept in static fields shared by every
     * caller; saveCurrentUser and clearCurrentUser reset both to null.
     */
    private static String userDir;
    private static String userName;
    private static String customDir;
    /**
     * When true, getUserDir and getUserName use customDir instead of the current-user record.
     */
    private static boolean customDirMode;
    private static final String TAG = "k";

    /**
     * 作用：保存用户数据
     * 输入：用户名及用户数据
     * 输出：成功返回0，参数为空返回-1
     */
    public static int saveUserData(String userName, String strUserData) {
        // Either argument null returns -1 before any directory is created.
        if (userName == null || strUserData == null) {
            return -1;
        }

        // Creates the root and the user's subdirectory if needed, so the file below can be opened
        // for writing.
        String userDir = ensureUserDir(userName);

        // For user "alice" this is <root>/alice/alice_c, the same path the get* methods below
        // read.
        File file = new File(userDir + "/" + userName + "_c");

        if (file.exists()) {
            file.delete();
        }

        return writeFile(file, strUserData);
    }

    /*
    自定义模式:本地目录
     */
    public static void setCustomDirMode(boolean custom) {
        customDirMode = custom;
    }

    public static void setCustomDir(String dir) {
        customDir = dir;
    }

    /**
     * 作用：保存当前用户数据
     * 输入：用户名及用户数据
     * 输出：成功返回0，参数为空返回-1
     */
    public static int saveCurrentUser(String userName, String strUserData) {
        if (userName == null || strUserData == null) {
            return -1;
        }
        // After this reset, custom mode with an empty customDir makes getUserDir and getUserName
        // return null until a custom directory is set.
        UserCache.userDir = null;
        UserCache.userName = null;

        //获取根目录
        String userDir = getRootDir();

        // The current-user record lives directly in the root, not in a user subdirectory.
        File file = new File(userDir + "/" + USER_FILE);

        if (file.exists()) {
            file.delete();
        }

        return writeFile(file, strUserData);
    }

    /**
     * 作用：获取当前用户数据
     * 输入：无
     * 输出：用户数据字符串
     */
    public static String readCurrentUser() {
        String userDir = getRootDir();

        File file = new File(userDir + "/" + USER_FILE);
        // Returns null both when the file is absent and when reading it fails, so callers cannot
        // tell the two apart.
        if (file.exists()) {
            try {
                return readFile(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }
        return null;
    }

    /**
     * 共享目录
     */
    public static String getPublicDir() {
        // 获取根目录
        String rootDir = getRootDir();

        // Same "public" folder that getUserDir falls back to when no user name is known.
        File file = new File(rootDir + "/" + "public");

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }


    /**
     * 作用：获取用户目录
     * 输入：无
     * 输出：到用户目录的绝对路径
     */
    public static String getUserDir() {
        //获取根目录
        String rootDir = getRootDir();
        // Custom mode resolves to <root>/<customDir>; if customDir is null or empty, the directory
        // cached earlier is returned unchanged, and it may be null.
        if (customDirMode) {
            //如果有自定义目录,则在自定义目录下操作记忆
            //需要保证自定义目录的正确性
            if (customDir != null && customDir.length() > 0) {
                // 获取用户目录
                File file = new File(rootDir + "/" + customDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                userDir = file.getAbsolutePath();
            }
            return userDir;
        } else {
            // Non-custom mode starts from <root>/public and switches to <root>/<username> only
            // when the current-user JSON has a non-empty "username"; for {"username":"bob"} the
            // result is <root>/bob.
            String strUserData = readCurrentUser();
            File file = new File(rootDir + "/" + "public");
            if (!file.exists()) {
                file.mkdirs();
            }
            userDir = file.getAbsolutePath();

            if (strUserData != null && strUserData.length() > 0) {
                // A missing key gives "" and invalid JSON gives null, and both fall through to the
                // public folder.
                String strUserName = getJsonString(strUserData, "username");
                // 获取用户目录
                if (strUserName != null && strUserName.length() > 0) {
                    file = new File(rootDir + "/" + strUserName);

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    userDir = file.getAbsolutePath();
                }
            }
        }

        return userDir;
    }

    public static String getUserName() {
        // In custom mode the custom directory name also serves as the user name.
        if (customDirMode) {
            //如果有自定义目录,则在自定义目录下操作记忆
            //需要保证自定义目录的正确性
            if (customDir != null && customDir.length() > 0) {
                userName = customDir;
            }
            return userName;
        }

        // "unRegister" is kept when there is no current-user record or it holds no non-empty
        // username.
        userName = "unRegister";

        String strUserData = readCurrentUser();
        if (strUserData != null && strUserData.length() > 0) {
            String strUserName = getJsonString(strUserData, "username");
            if (strUserName != null && strUserName.length() > 0) {
                userName = strUserName;
            }
        }

        return userName;
    }

    /**
     * 作用：清除当前用户
     * 输入：无
     * 输出：0
     */
    public static int clearCurrentUser() {
        // Deletes only the current-user file and leaves each per-user <name>_c file in place.
        String userDir = getRootDir();
        File fileUser = new File(userDir + "/" + USER_FILE);
        // 删除用户配置文件及数据
        if (fileUser.exists()) {
            fileUser.delete();
        }

        UserCache.userDir = null;

        UserCache.userName = null;

        return 0;
    }

    /**
     * 作用：获取用户uid
     * 输入：用户名
     * 输出：uid
     */
    public static String getUid(String userName, String noteTakerType) {
        // Reads <root>/<userName>/<userName>_c, takes its "regcode", passes it to
        // Security.BindingInfo, and returns the first "uid" value that QueryParser finds in the
        // result.
        String userDir = ensureUserDir(userName);

        File file = new File(userDir + "/" + userName + "_c");

        if (file.exists()) {
            String strTemp;
            try {
                strTemp = readFile(file.getAbsolutePath());

                if (strTemp == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            String strRegCode = getJsonString(strTemp, "regcode");

            Security s = new Security();

            // noteTakerType must be a decimal integer string; parseInt is outside the try, so a
            // bad value throws NumberFormatException to the caller.
            String BindingInfo = s.BindingInfo(strRegCode, Integer.parseInt(noteTakerType));

            QueryParser parser = new QueryParser();

            parser.parseQuery(BindingInfo);

            return parser.getFirstValue("uid");
        }

        return null;
    }

    /**
     * 作用：获取用户登陆名
     * 输入：用户名
     * 输出：登陆名
     */
    public static String getLoginName(String userName, String noteTakerType) {
        // Returns the stored "username" field, "" when that key is absent, and null when the file
        // is missing, unreadable or not valid JSON.
        String userDir = ensureUserDir(userName);

        File file = new File(userDir + "/" + userName + "_c");

        if (file.exists()) {
            try {
                String strTemp = readFile(file.getAbsolutePath());

                if (strTemp == null) {
                    return null;
                }

                return getJsonString(strTemp, "username");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 作用：获取用户单位信息
     * 输入：用户名
     * 输出：单位信息
     */
    public static String getLibInfo(String userName, String noteTakerType) {
        // Both "libinfo" and "username" come from the same file and go to Security.UlibInfo along
        // with noteTakerType as a string, with no integer parsing.
        String userDir = ensureUserDir(userName);

        File file = new File(userDir + "/" + userName + "_c");

        if (file.exists()) {
            String strTemp;
            try {
                strTemp = readFile(file.getAbsolutePath());

                if (strTemp == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            String strLibInfo = getJsonString(strTemp, "libinfo");
            String strUserName = getJsonString(strTemp, "username");

            Security s = new Security();

            return s.UlibInfo(strLibInfo, strUserName, noteTakerType);
        }

        return null;
    }

    /**
     * 作用：获取用户注册码
     * 输入：用户名
     * 输出：regcode
     */
    public static String getRegCode(String userName, String noteTakerType) {
        // Returns the raw "regcode" field, with the same null and "" cases as getLoginName.
        String userDir = ensureUserDir(userName);

        File file = new File(userDir + "/" + userName + "_c");

        if (file.exists()) {
            try {
                String strTemp = readFile(file.getAbsolutePath());

                if (strTemp == null) {
                    return null;
                }

                return getJsonString(strTemp, "regcode");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 作用：获取用户绑定信息
     * 输入：用户名
     * 输出：绑定信息
     */
    public static String getBindingInfo(String userName, String noteTakerType) {
        // Same steps as getUid, but returns the BindingInfo result without parsing it.
        String userDir = ensureUserDir(userName);

        File file = new File(userDir + "/" + userName + "_c");

        if (file.exists()) {
            String strTemp;
            try {
                strTemp = readFile(file.getAbsolutePath());

                if (strTemp == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            String strRegCode = getJsonString(strTemp, "regcode");

            Security s = new Security();

            return s.BindingInfo(strRegCode, Integer.parseInt(noteTakerType));
        }

        return null;
    }

    /**
     * 作用：获取用户目录
     * 输入：用户名
     * 输出：到用户目录的绝对路径
     */
    private static String ensureUserDir(String userName) {
        // The root gets mkdirs because its parents may be missing; the user level needs only mkdir
        // because the root exists by then.
        String rootDir = getRootDir();
        File rootFile = new File(rootDir);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        File file = new File(rootDir + "/" + userName + "/");

        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath();
    }

    /**
     * 作用：获取根目录
     * 输入：无
     * 输出：到根目录的绝对路径
     */
    public static String getRootDir() {
        // Creates the configured users path on first use and returns its absolute form.
        File file = new File(ReaderConfig.getUsersPath());

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    /**
     * 作用：写文件
     * 输入：文件对象及待写入数据
     * 输出：是否成功
     */
    private static int writeFile(File file, String strData) {
        // Returns 0 when written, -1 for a null file, and -2 when opening or writing throws.
        if (file == null) {
            return -1;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Encodes with the platform default charset; readFile decodes with the same default,
            // so a round trip on one device gives back the same text.
            fos.write(strData.getBytes());
            fos.close();

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // close on the success path was skipped when the write threw, so the stream is closed
            // here.
            IOUtils.closeQuietly(fos);
        }

        // Returns 0 on success, -1 for a null file and -2 when writing throws. Save callers pass
        // this result on.
        return -2;
    }

    /**
     * 作用：读文件
     * 输入：文件路径
     * 输出：读出的字符串
     */
    public static String readFile(String fileName) throws Exception {
        // Throws if the file is missing or unreadable; callers in this class catch it and return
        // null.
        FileInputStream inStream = new FileInputStream(fileName);
        byte[] data = readStream(inStream);
        return new String(data);
    }

    /**
     * 作用：读流
     * 输入：输入流对象
     * 输出：读出数据
     */
    private static byte[] readStream(FileInputStream inStream) throws Exception {
        // Copies the stream in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and
        // 452 bytes before read returns -1.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
        } finally {
            // The input stream is closed even when a read throws.
            inStream.close();
        }
        return outSteam.toByteArray();
    }

    /**
     * 作用：获取码字串
     * 输入：JSON字串，Key
     * 输出：Key对应的码
     */

    private static String getJsonString(String json, String key) {

        JSONObject jobj = null;
        try {
            // Invalid JSON is logged and yields null rather than an exception.
            jobj = NBSJSONObjectInstrumentation.init(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // optString gives "" for a missing key: with {"username":"a"} and key "regcode" the result
        // is "".
        return jobj.optString(key);
    }

    public static void deleteCurrentUserInfo() {
        // Deletes the same file as clearCurrentUser but leaves the cached userDir and userName as
        // they are.
        String userDir = getRootDir();
        if (userDir == null) {
            Log.e(TAG, "deleteCurUserInfo failed! ConstantModule.USER_ROOT_DIR is null");
            return;
        }
        File userFile = new File(userDir + "/" + USER_FILE);
        if (userFile.exists()) {
            userFile.delete();
        }

    }


    ////////////////////////////////////////////////////////////////////////
    ///////////////////////////////SettingStyle/////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    public static String getStringSetting(Context context, String key) {
        // All six setting helpers share the private preferences file "settings".
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static int getIntSetting(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // -1 is returned when the key is absent, so a stored -1 cannot be told apart from a
        // missing one.
        return sp.getInt(key, -1);
    }

    public static boolean getBooleanSetting(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean boolResult = sp.getBoolean(key, false);//如果取不到值则返回false
        return boolResult;
    }

    public static void putStringSetting(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit();
    }

    public static void putIntSetting(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBooleanSetting(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    ////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////ACCESS/////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    /**
     * 写入
     */
    public static void putPreference(Context context, String prefKey, String key, Object value) {
        // Picks the typed put by the lowercased class name, e.g. an Integer gives
        // "java.lang.integer"; value must not be null, and a type not listed, such as Double,
        // writes nothing though commit still runs.
        String valueType = value.getClass().getName().toLowerCase(Locale.getDefault());
        SharedPreferences.Editor editor = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit();
        if ("java.lang.integer".equals(valueType)) {
            editor.putInt(key, (int) value);
        } else if ("java.lang.boolean".equals(valueType)) {
            editor.putBoolean(key, (boolean) value);
        } else if ("java.lang.string".equals(valueType)) {
            editor.putString(key, (String) value);
        } else if ("java.lang.float".equals(valueType)) {
            editor.putFloat(key, (float) value);
        } else if ("java.lang.long".equals(valueType)) {
            editor.putLong(key, (long) value);
        }
        editor.commit();
    }

    public static int getIntPreference(Context context, String key, String userInfo) {
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An absent key gives 0, the same value getInt would use as its default.
        if (preferences.contains(userInfo)) {
            return preferences.getInt(userInfo, 0);
        } else {
            return 0;
        }
    }

    public static String getStringPreference(Context context, String key, String userInfo) {
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An absent key gives "", and an absent boolean below gives false.
        return preferences.getString(userInfo, "");
    }

    public static boolean getBooleanPreference(Context context, String key, String userInfo) {
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preferences.getBoolean(userInfo, false);
    }

}
