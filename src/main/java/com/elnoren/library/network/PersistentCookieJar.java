/*
 * Bridges OkHttp cookies to CookieHelper's per-URL string store. Saving stores each Cookie's
 * toString form under the URL. Loading splits the stored string on semicolons and parses each
 * piece back into a Cookie. Both methods run through RunUtil, and loading passes an empty list as
 * the fallback value.
 */
package com.elnoren.library.network;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import com.elnoren.library.network.okhttp.CookieStore;
import com.elnoren.library.network.web.CookieHelper;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.RunUtil;

public class PersistentCookieJar implements CookieStore {

    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        RunUtil.runSafely(() -> {
            // If either the URL or the list is null, nothing is stored.
            if (url != null && cookies != null) {
                List<String> cookieValues = new ArrayList<>();
                for (Cookie cookie : cookies) {
                    cookieValues.add(cookie.toString());
                }
                CookieHelper.setCookies(url.toString(), cookieValues);
            }
        });
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        return RunUtil.getOrElse(new ArrayList<>(), () -> {
            List<Cookie> cookies = new ArrayList<>();
            String cookieValue = CookieHelper.getCookie(url.toString());
            if (EmptyUtil.isNotBlank(cookieValue)) {
                // For example, a stored string of "a=1; b=2" is split into "a=1" and " b=2", and
                // each piece is parsed separately.
                String[] cookiesValues = cookieValue.split(";");
                for (String value : cookiesValues) {
                    Cookie cookie = Cookie.parse(url, value);
                    // Cookie.parse returns null for pieces it cannot parse, so those are dropped.
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            }
            return cookies;
        });
    }
}
