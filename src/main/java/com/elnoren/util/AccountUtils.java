package com.elnoren.util;

import com.elnoren.reader.pdz.cache.UserCache;

/**
 * The reader's current user.
 */
public class AccountUtils {

    /** Name of the reader's current user, as {@link UserCache#getUserName()}. */
    public static String getUserName() {
        return UserCache.getUserName();
    }
}
