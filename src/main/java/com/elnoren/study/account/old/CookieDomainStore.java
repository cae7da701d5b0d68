/*
 * Reads and clears cookie-domain data kept under the "local_cookie" preferences name.
 * getCookieDomains loads one stored JSON string, parses it as an ordered string-to-string map and
 * returns only the map's values, while clearLocalCookies passes the same preferences name to the
 * clear helper.
 */
package com.elnoren.study.account.old;

import android.content.Context;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.PreferencesUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie域名本地存储
 * <p>
 */
public class CookieDomainStore {

    private static final String PREFS_NAME = "local_cookie";
    private static final String DOMAIN_KEY_PREFIX = "cookie_domain_";
    public static final String DOMAIN = "elnoren.com";

    /**
     * Private constructor, since every member is static and no instance is needed.
     */
    private CookieDomainStore() {
    }

    public static void clearLocalCookies(Context context) {
        PreferencesUtil.clearPreferences(context, PREFS_NAME);
    }

    public static List<String> getCookieDomains(Context context) {
        // Created before the try, so callers get an empty list, never null, when nothing is stored
        // or reading fails.
        List<String> cookieDomainList = new ArrayList<>();
        try {
            // Only the entry for DOMAIN is looked up, under the key "cookie_domain_elnoren.com".
            String json = PreferencesUtil.getString(context, PREFS_NAME, DOMAIN_KEY_PREFIX + DOMAIN, null);
            if (EmptyUtil.isNotBlank(json)) {
                // A LinkedHashMap keeps the JSON key order, so the values come out in stored
                // order; the keys are dropped.
                LinkedHashMap<String, String> cookieDomains = GsonProvider.fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
                if (cookieDomains != null) {
                    for (Map.Entry<String, String> entry : cookieDomains.entrySet()) {
                        cookieDomainList.add(entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON, is printed and swallowed, and the list
            // returned is then empty.
            e.printStackTrace();
        }
        return cookieDomainList;
    }

}
