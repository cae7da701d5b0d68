/*
 * Adapts a CookieStore to OkHttp's CookieJar. saveFromResponse hands cookies straight to the
 * store, and loadForRequest copies the store's cookies into a new list. With a null store nothing
 * is saved and every request gets an empty list.
 */
package com.elnoren.library.network.okhttp;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie存储器适配器
 */
public final class CookieJarAdapter implements CookieJar {

    private CookieStore cookieStore;

    public CookieJarAdapter(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieStore == null) return;
        cookieStore.saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        if (cookieStore == null) return cookies;
        List<Cookie> result = cookieStore.loadCookies(url);
        // A null or empty result from the store gives back the new empty list, never null.
        if (result == null || result.isEmpty()) return cookies;
        cookies.addAll(result);
        return cookies;
    }
}
