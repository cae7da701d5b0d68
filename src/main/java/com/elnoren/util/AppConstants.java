/*
 * Re-exports AppConfig's provider authority and root folder, and builds the books content URI from
 * that authority.
 */
package com.elnoren.util;

import android.net.Uri;

/**
 * Constants of the book content provider.
 */
public class AppConstants {

    public static final String PROVIDER_AUTHORITY = AppConfig.AUTHORITY;
    public static final Uri BOOKS_URI = Uri.parse("content://" + PROVIDER_AUTHORITY + "/books");
    public static final String ROOT_DIR = AppConfig.ROOT_DIR;
}
