package com.elnoren.mobile;

/**
 * Base address for Retrofit services whose calls pass the full URL.
 */
public class AppUrls {

    public static final String BASE_URL = "https://mobile.elnoren.example/";
}
