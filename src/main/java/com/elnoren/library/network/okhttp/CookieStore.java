package com.elnoren.library.network.okhttp;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie存储器
 */
public interface CookieStore {

    /**
     * 保存Cookie
     */
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /**
     * 读取cookie
     */
    List<Cookie> loadCookies(HttpUrl url);


}
