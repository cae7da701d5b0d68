/* Stand-in for the app's bundled variant of the subsampling-scale-image-view library's view, which no registry serves: the served library view plus a listener told when the page bitmap cannot be drawn. */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Stand-in for the app's bundled variant of the subsampling-scale-image-view library's view
 * (com.davemorrissey.labs:subscaleview), which no registry serves: the library's view (served,
 * 3.6.0) plus a listener told when the page bitmap cannot be drawn (for instance after it was
 * recycled), so the reader can show the page again.
 */
public class BookSubsamplingScaleImageView extends SubsamplingScaleImageView {

    public interface OnHandleErrorListener {
        void onBitmapError();
    }

    private OnHandleErrorListener onHandleErrorListener;

    public BookSubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public BookSubsamplingScaleImageView(Context context) {
        super(context);
    }

    public void setOnHandleErrorListener(OnHandleErrorListener listener) {
        this.onHandleErrorListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // A recycled or otherwise unusable bitmap: the owner sets the page again.
            if (onHandleErrorListener == null) {
                throw e;
            }
            onHandleErrorListener.onBitmapError();
        }
    }
}
