package com.elnoren.study.account;

import com.elnoren.mobile.ApiUrls2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The URLs the account login uses: the app's user login and current-user URLs, and the passport's
 * code, bind and unit login pages.
 */
public class LoginUrls {
    public static final String PASSPORT_URL = "https://passport.example/";

    private LoginUrls() {
    }

    /** Name-and-password login; the answer names the current-user URL of the new session. */
    public static String buildUserLoginUrl(String areaId, String schoolId, String username, String password) {
        return String.format(ApiUrls2.userLoginUrl, toInt(areaId), toInt(schoolId), encode(username), encode(password));
    }

    /** The account of the session the cookies name. */
    public static String buildCurrentUserUrl() {
        return "http://" + ApiUrls2.mcDomain + "/apis/user/currentUser.jspx";
    }

    /** Sends a login code to a phone. */
    public static String buildSendCodeUrl(String phone, String countryCode) {
        return PASSPORT_URL + "api/login/sendcode?phone=" + encode(phone) + "&countrycode=" + encode(countryCode);
    }

    /** Logs in with a phone and the code sent to it; type 1 is a text message code, 2 a voice code. */
    public static String buildCodeLoginUrl(String phone, String countryCode, String code, int type) {
        return PASSPORT_URL + "api/login/code?phone=" + encode(phone) + "&countrycode=" + encode(countryCode)
                + "&code=" + encode(code) + "&type=" + type;
    }

    /** The unit's own login page, for the unit of this fid. */
    public static String buildOpenIdLoginUrl(String fid) {
        return PASSPORT_URL + "api/login/openid?fid=" + encode(fid);
    }

    /** The page that binds a unit account to the user. */
    public static String buildBindUrl() {
        return PASSPORT_URL + "api/login/bind";
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
