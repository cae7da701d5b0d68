package com.elnoren.util;

import android.content.Context;

/**
 * Page layout of EPUB books: the left margin of the text, in pixels, which popups over the text
 * keep from the screen edges.
 */
public class EpubParser {

    public static final int MARGIN_LEFT = 20;

    private static EpubParser instance;

    private final int marginLeft;

    private EpubParser(Context context) {
        this.marginLeft = MARGIN_LEFT;
    }

    public static synchronized EpubParser getInstance(Context context) {
        if (instance == null) {
            instance = new EpubParser(context.getApplicationContext());
        }
        return instance;
    }

    public int getMarginLeft() {
        return marginLeft;
    }
}
