/*
 * Keeps OkHttp cookies in the Android WebView cookie manager. Saving writes each cookie under the
 * request URL and then syncs. Loading splits the stored string for that URL on semicolons and
 * parses each piece back into a Cookie.
 */
package com.elnoren.mobile.cookie;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elnoren.reader.net.CookieStore;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieStore {

    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            manager.setCookie(url.url().toString(), cookie.toString());
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> list = new ArrayList<Cookie>();
        String cookie = CookieManager.getInstance().getCookie(url.url().toString());
        if (!StringUtils.isEmpty(cookie)) {
            String[] cookies = cookie.split(";");
            for (String s : cookies) {
                // Cookie.parse gives null for a piece it cannot read, and that piece is dropped.
                // The stored string carries no attributes, so only names and values come back.
                Cookie parseCookie = Cookie.parse(url, s);
                if (parseCookie != null) {
                    list.add(parseCookie);
                }
            }
        }
        return list;
    }
}
