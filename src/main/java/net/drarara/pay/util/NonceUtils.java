/*
 * createNonce draws 32 characters from a 62-letter alphabet with SecureRandom; dip2px scales dp by
 * the screen density.
 */
package net.drarara.pay.util;

import android.content.Context;

import java.security.SecureRandom;

/**
 * A random nonce for each signed request, and a dp-to-pixel helper for the SDK's views.
 */
public class NonceUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String createNonce() {
        StringBuilder nonce = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            nonce.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return nonce.toString();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the cast to round: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
