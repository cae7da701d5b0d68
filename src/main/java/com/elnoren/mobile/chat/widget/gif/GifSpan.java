package com.elnoren.mobile.chat.widget.gif;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * A text span showing an animated emoticon; the listener redraws the text's view on each frame.
 */
public class GifSpan extends DynamicDrawableSpan {
    private final GifDrawable drawable;

    public GifSpan(GifDrawable drawable, GifDrawable.OnFrameUpdateListener listener) {
        super(ALIGN_BOTTOM);
        this.drawable = drawable;
        drawable.setOnFrameUpdateListener(listener);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
