/*
 * Static helpers over the WebView CookieManager that clear all cookies, set one or more cookies
 * for a URL, and read them back as a header string or a list. Each operation runs through a
 * RunUtil wrapper, and the readers give RunUtil.getOrElse a fallback value, either null or an
 * empty list. From Lollipop on, changes are persisted with CookieManager.flush; on older releases
 * they go through CookieSyncManager.
 */
package com.elnoren.library.network.web;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.util.ThrowingSupplier;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieHelper {

    private CookieHelper() {
    }

    public static void clearCookies(final ValueCallback<Boolean> callback) {
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // From Lollipop on, removeAllCookies clears asynchronously and reports to the
                // callback itself, and flush writes the change to storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(callback);
                    CookieManager.getInstance();
                    CookieManager.getInstance().flush();
                } else {
                    // Before Lollipop the removal takes no callback, so the callback is invoked
                    // here with true after sync is requested; a null callback is allowed.
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    CookieSyncManager.getInstance().startSync();
                    if (callback != null) {
                        callback.onReceiveValue(true);
                    }
                }
            }
        });
    }

    public static void setCookie(final String url, final String value) {
        if (url == null || value == null) {
            return;
        }
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                CookieManager cm = CookieManager.getInstance();
                // setAcceptCookie is process-wide, so this also turns on cookie acceptance for
                // every WebView.
                cm.setAcceptCookie(true);
                cm.setCookie(url, value);
            }
        });
    }

    public static void setCookies(final String url, final List<String> cookies) {
        if (url == null || cookies == null) {
            return;
        }
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);
                // Null entries are skipped; each string is one cookie in Set-Cookie header form,
                // for example "sid=abc; Path=/".
                for (String cookie : cookies) {
                    if (cookie != null) {
                        cm.setCookie(url, cookie);
                    }
                }
                // Unlike setCookie, setCookies persists at once: with flush from Lollipop on, and
                // with a CookieSyncManager sync on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cm.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }
        });
    }

    public static String getCookie(final String url) {
        if (url == null) {
            return null;
        }
        String str = RunUtil.getOrElse(null, new ThrowingSupplier<String>() {
                    @Override
                    public String get() throws Throwable {
                        // CookieManager returns the matching cookies as one "name=value;
                        // name2=value2" string, or null when there are none.
                        return CookieManager.getInstance().getCookie(url);
                    }
                }
        );
        return str;
    }

    public static List<String> getCookies(final String url) {
        List<String> list = RunUtil.getOrElse(new ArrayList<String>(), new ThrowingSupplier<List<String>>() {
                    @Override
                    public List<String> get() throws Throwable {
                        List<String> result = new ArrayList<String>();
                        String str = getCookie(url);
                        if (EmptyUtil.isNotBlank(str)) {
                            // Example: "a=1; b=2" splits into "a=1" and " b=2"; OkHttp parses each
                            // part against the URL and its toString form is kept, while parts
                            // OkHttp cannot parse are dropped.
                            String[] arr = str.split(";");
                            for (String cookie : arr) {
                                Cookie c = Cookie.parse(HttpUrl.parse(url), cookie);
                                if (c != null) {
                                    String ccc = c.toString();
                                    if (EmptyUtil.isNotBlank(ccc)) {
                                        result.add(ccc);
                                    }
                                }
                            }
                        }
                        return result;
                    }
                }
        );
        return list;
    }

}
