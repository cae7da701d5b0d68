package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An emoticon in text: its picture, from a scaled bitmap or from its drawable at its own size, on the text's
 * baseline.
 */
public class SmileSpan extends ImageSpan {

    public SmileSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ALIGN_BASELINE);
    }

    public SmileSpan(Context context, int resourceId) {
        super(context, resourceId, ALIGN_BASELINE);
    }
}
