package net.drarara.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pay SDK's preferences: the cached user info (JSON with source and host_token), the pay
 * session (token, the token's sign, the user key it belongs to, its expiry yyyyMMddHHmmss), the
 * user's id and name, and plain values such as the last business number.
 */
public class PayPrefs {

    private static final String PREFS_NAME = "xq_drarara_pay_prefs";

    private static final String KEY_USER_INFO = "xq_drarara_pay_user_info";
    private static final String KEY_TOKEN = "xq_drarara_pay_token";
    private static final String KEY_TOKEN_SIGN = "xq_drarara_pay_token_sign";
    private static final String KEY_USER_KEY = "xq_drarara_pay_user_key";
    private static final String KEY_TOKEN_EXPIRE_TIME = "xq_drarara_pay_token_expire_time";
    private static final String KEY_USER_ID = "xq_drarara_pay_user_id";
    private static final String KEY_USER_NAME = "xq_drarara_pay_user_name";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getUserInfo(Context context) {
        return getString(context, KEY_USER_INFO);
    }

    public static void saveUserInfo(Context context, String userInfo) {
        putString(context, KEY_USER_INFO, userInfo);
    }

    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    public static void saveToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
    }

    /** The session token the pay page receives. */
    public static String getUserToken(Context context) {
        return getToken(context);
    }

    public static String getTokenSign(Context context) {
        return getString(context, KEY_TOKEN_SIGN);
    }

    public static void saveTokenSign(Context context, String tokenSign) {
        putString(context, KEY_TOKEN_SIGN, tokenSign);
    }

    /** The token's sign the pay page receives beside the token. */
    public static String getUserTokenSign(Context context) {
        return getTokenSign(context);
    }

    /** The key the session belongs to: source_host_token of the user it was made for. */
    public static String getUserKey(Context context) {
        return getString(context, KEY_USER_KEY);
    }

    public static void saveUserKey(Context context, String userKey) {
        putString(context, KEY_USER_KEY, userKey);
    }

    /** The same key, under the name the pay page's parameters use. */
    public static String getSignKey(Context context) {
        return getUserKey(context);
    }

    public static String getTokenExpireTime(Context context) {
        return getString(context, KEY_TOKEN_EXPIRE_TIME);
    }

    public static void saveTokenExpireTime(Context context, String expireTime) {
        putString(context, KEY_TOKEN_EXPIRE_TIME, expireTime);
    }

    public static void saveUserId(Context context, String userId) {
        putString(context, KEY_USER_ID, userId);
    }

    public static void saveUserName(Context context, String userName) {
        putString(context, KEY_USER_NAME, userName);
    }
}
