package com.elnoren.mobile;

/**
 * Build-time switches for server-side resources.
 */
public class ApiConfig {

    /**
     * When true, the rich-text editor always loads the pages bundled in the app's assets and
     * ignores a downloaded editor update.
     */
    public static boolean useBundledAssets = false;
}
