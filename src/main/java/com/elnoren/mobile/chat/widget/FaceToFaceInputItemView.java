/*
 * Draws one digit cell of the face-to-face code entry. While its text is empty, it paints a fixed
 * icon centred in the cell instead of the normal text drawing; once it has text, it draws like a
 * plain TextView. The icon bitmap is decoded once, at construction, and reused on every draw.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@SuppressLint("AppCompatCustomView")
@NBSInstrumented
public class FaceToFaceInputItemView extends TextView {
    private Bitmap iconBitmap;

    public FaceToFaceInputItemView(Context context) {
        this(context, null);
    }

    public FaceToFaceInputItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors reach this call, so iconBitmap is set before the first onDraw.
        loadIcon();
    }

    private void loadIcon() {
        iconBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_face_to_face_input);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ("".equals(getText())) {
            // Integer halves of the spare space centre the icon. Example: a 28x50 px cell with a
            // 20x20 px icon puts the icon at left 4, top 15.
            int left = (getWidth() - iconBitmap.getWidth()) / 2;
            int top = (getHeight() - iconBitmap.getHeight()) / 2;
            canvas.drawBitmap(iconBitmap, left, top, null);
        } else {
            super.onDraw(canvas);
        }
    }
}
