/*
 * Static holder for the Application and NetworkConfig passed to init. The getters read the stored
 * config and fall back to a newly built default config when init was never called or when the
 * requested field is null.
 */
package com.elnoren.library.network;

import android.app.Application;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import com.elnoren.library.network.okhttp.CookieStore;

public class NetworkHelper {

    private static Application app;
    private static NetworkConfig config;

    private NetworkHelper() {
    }

    public static void init(Application application, NetworkConfig networkConfig) {
        app = application;
        config = networkConfig;
    }

    /**
     * Without init, each call builds a new default config, including a new DefaultHeaderProvider
     * and PersistentCookieJar.
     */
    private static NetworkConfig currentConfig() {
        NetworkConfig current = config;
        return current == null ? createDefaultConfig() : current;
    }

    private static NetworkConfig createDefaultConfig() {
        return new NetworkConfig.Builder()
                .setUserAgent(systemUserAgent())
                .setAcceptLanguage(systemLanguage())
                .setHeaders(createHeaders())
                .setCookieJar(createCookieJar())
                .build();
    }

    /**
     * With no stored config this is false, because the default builder never sets debug.
     */
    public static boolean isDebug() {
        return currentConfig().isDebug();
    }

    public static String systemUserAgent() {
        // Returns the JVM's http.agent property, or null if the runtime does not define it.
        return System.getProperty("http.agent");
    }

    public static String systemLanguage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later this is the first locale of the adjusted list, for example
            // en_US as given by Locale.toString.
            return LocaleList.getAdjustedDefault().get(0).toString();
        } else {
            return Locale.getDefault().toString();
        }
    }

    public static NetworkLogger createHeaders() {
        return new DefaultHeaderProvider();
    }

    public static CookieStore createCookieJar() {
        return new PersistentCookieJar();
    }

    public static String getUserAgent() {
        String str = currentConfig().getUserAgent();
        // A stored config without a user agent still yields the system value; for example, init
        // with a config lacking a userAgent returns http.agent here.
        return str == null ? createDefaultConfig().getUserAgent() : str;
    }

    public static String getAcceptLanguage() {
        String str = currentConfig().getAcceptLanguage();
        return str == null ? createDefaultConfig().getAcceptLanguage() : str;
    }

    public static NetworkLogger getHeaders() {
        NetworkLogger logger = currentConfig().getHeaders();
        return logger == null ? createDefaultConfig().getHeaders() : logger;
    }

    public static CookieStore getCookieJar() {
        CookieStore cookieStore = currentConfig().getCookieJar();
        return cookieStore == null ? createDefaultConfig().getCookieJar() : cookieStore;
    }
}
