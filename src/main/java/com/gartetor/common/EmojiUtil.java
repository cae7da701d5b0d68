package com.gartetor.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson that writes text as it is, without escaping characters such as emoji halves, '<' or '='
 * into \\u sequences, for text shown to people (logs, records).
 */
public class EmojiUtil {

    private static volatile Gson gson;

    private EmojiUtil() {
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (EmojiUtil.class) {
                if (gson == null) {
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }
            }
        }
        return gson;
    }
}
