package com.elnoren.library.network;

/**
 * Request header values for clients built outside NetworkHelper's OkHttp clients.
 */
public class HeaderUtils {

    /** The Accept-Language the app sends (NetworkHelper's). */
    public static String getAcceptLanguage() {
        return NetworkHelper.getAcceptLanguage();
    }
}
