/*
 * RecyclerView that reports each size change to one registered listener, passing itself, after the
 * base class has handled the change.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DocumentPager extends RecyclerView {

    /**
     * Only one listener is held: setting another replaces it, and null stops the callbacks.
     */
    private OnSizeChangedListener sizeListener;

    public interface OnSizeChangedListener {
        void onLayoutChanged(View view);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeListener = listener;
    }

    public DocumentPager(Context context) {
        super(context);
    }

    public DocumentPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener gets no old or new sizes, so it must read the size from the view it is
        // given.
        if (sizeListener != null) {
            sizeListener.onLayoutChanged(this);
        }
    }
}
