package com.gartetor.common;

import com.google.gson.Gson;

/**
 * The shared Gson under the name some callers use; see GsonProvider.
 */
public class EmojiUtil {

    private EmojiUtil() {
    }

    public static Gson getGson() {
        return GsonProvider.getGson();
    }
}
