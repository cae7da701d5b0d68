/*
 * An ImageView that draws three petals into one square bitmap on a new thread, then shows it
 * through a Handler. The refresh, resize and setSize methods may first update petalSize, then call
 * renderInBackground. composeFlower picks an image for each petal from its stage number and scales
 * it by its scale value. It rotates the canvas about the centre between petals and tries to decode
 * each image into the previous petal's bitmap memory.
 */
package com.elnoren.fanya.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ViewMoocPetal extends ImageView {
    /**
     * Only sets the rotation step, 360 / 3 = 120 degrees; composeFlower reads indices 0 to 2 of
     * both arrays whatever this holds.
     */
    private int petalCount = 3;
    /**
     * Bound to the looper of the thread that constructs the view, so posted results run there.
     */
    private Handler handler = new Handler();
    /**
     * Side of the square canvas in pixels; the constructor can replace it from XML.
     */
    private int petalSize = DensityUtil.dpToPx(getContext(), 30.0F);

    public ViewMoocPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.userPetal);
            // Index 0 of the userPetal styleable; the 30 dp default stays when the attribute is
            // absent.
            petalSize = a.getDimensionPixelSize(0, petalSize);
            a.recycle();
        }
    }

    public ViewMoocPetal(Context context) {
        this(context, null);
    }

    /**
     * 重绘花瓣
     */
    public void refresh(final float scales[], final int drawables[]) {
        renderInBackground(petalSize, scales, drawables);
    }

    /**
     * 修改花瓣大小(dp)
     *
     * @param size
     */
    public void resize(final int size, final float scales[], final int drawables[]) {
        // Converts from dp, while setSize takes pixels as given.
        petalSize = DensityUtil.dpToPx(getContext(), (float) size);
        renderInBackground(petalSize, scales, drawables);
    }

    /**
     * 修改花瓣大小(px)
     *
     * @param size
     */
    public void setSize(final int size, final float scales[], final int drawables[]) {
        petalSize = size;
        renderInBackground(petalSize, scales, drawables);
    }

    /**
     * Both arrays need at least three entries: drawables holds stage numbers, scales holds
     * per-petal factors. Each call starts its own thread, so overlapping calls may post in any
     * order and the last one posted is shown.
     */
    public void renderInBackground(final int size, final float scales[], final int drawables[]) {
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = composeFlower(size, scales, drawables);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private Bitmap composeFlower(int size, float scales[], int drawables[]) {
        // size must be positive or createBitmap throws.
        Bitmap canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // 未浇水的花瓣
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.mooc_flower_null);
        Bitmap reuse1 = decodeReusable(getContext(), stageDrawable(drawables[0]), null);
        drawPetal(reuse1, scales[0], canvas, size, bitmap);
        // Rotations add up around the centre, so the second petal sits at 120 degrees and the
        // third at 240.
        canvas.rotate(360 / petalCount, size / 2, size / 2);
        // Offers reuse1's memory; decodeReusable only accepts it when the dimensions match
        // exactly.
        Bitmap reuse2 = decodeReusable(getContext(), stageDrawable(drawables[1]), reuse1);
        drawPetal(reuse2, scales[1], canvas, size, bitmap);
        canvas.rotate(360 / petalCount, size / 2, size / 2);
        Bitmap reuse3 = decodeReusable(getContext(), stageDrawable(drawables[2]), reuse2);
        drawPetal(reuse3, scales[2], canvas, size, bitmap);
        // All decoded bitmaps are recycled here; when reuse succeeded, reuse1 and reuse2
        // share its memory and recycling again is a no-op.
        reuse3.recycle();
        reuse2.recycle();
        reuse1.recycle();
        bitmap.recycle();
        return canvasBitmap;
    }

    /**
     * Each petal is centred horizontally with its bottom half a pixel above the canvas centre, so
     * it points up before rotation. With size 60 and a 20x25 petal, it is drawn at left 20, top 30
     * - 25 - 0.5 = 4.5.
     */
    private void drawPetal(Bitmap reuse, float scale, Canvas canvas, int size, Bitmap defaultBitmap) {
        if (scale <= 0) {
            Matrix matrix = new Matrix();
            // Empty petals are always drawn at half their decoded size.
            matrix.postScale(0.5f, 0.5f);
            Bitmap resizedBitmap = Bitmap.createBitmap(defaultBitmap, 0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight(), matrix, true);
            canvas.drawBitmap(resizedBitmap, (size - resizedBitmap.getWidth()) / 2.f, size / 2.f - resizedBitmap.getHeight() - 0.5f, null);
            resizedBitmap.recycle();
        } else if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap resizedBitmap = Bitmap.createBitmap(reuse, 0, 0, reuse.getWidth(), reuse.getHeight(), matrix, true);
            canvas.drawBitmap(resizedBitmap, (size - resizedBitmap.getWidth()) / 2.f, size / 2.f - resizedBitmap.getHeight() - 0.5f, null);
            resizedBitmap.recycle();
        } else {
            canvas.drawBitmap(reuse, (size - reuse.getWidth()) / 2.f, size / 2.f - reuse.getHeight() - 0.5f, null);
        }
    }

    /**
     * Decodes twice: the bounds-only pass fills outWidth and outHeight, which decide whether
     * reuseable can receive the full decode.
     */
    public static Bitmap decodeReusable(Context context, int resId, Bitmap reuseable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canReuseBitmap(reuseable, options)) {
            options.inBitmap = reuseable;
        }
        options.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
    }

    private static boolean canReuseBitmap(Bitmap reuse, BitmapFactory.Options options) {
        // Rejects null, recycled or immutable candidates, and any inSampleSize other than 1.
        if (reuse == null || reuse.isRecycled() || !reuse.isMutable() || options.inSampleSize != 1) {
            return false;
        }
        int scaledWidth = options.inSampleSize == 0 ? options.outWidth : options.outWidth
                / options.inSampleSize;
        int scaledHeight = options.inSampleSize == 0 ? options.outHeight : options.outHeight
                / options.inSampleSize;
        // Needs an exact size match; for example, a 40x40 candidate fits only a 40x40 image.
        return reuse.getWidth() == scaledWidth && reuse.getHeight() == scaledHeight;
    }

    /**
     * The argument is a stage number: 1 to 6 give the first image, 7 the second, 8 the third and 9
     * the fourth. Zero, negatives and anything above 9 fall through to the empty-petal image.
     */
    private int stageDrawable(int size) {
        if (size < 6 && size > 0) {
            // 花的进度小于6，用小花
            return R.drawable.dialog_mooc_flower_first;
        } else if (size == 6) {
            // 花的进度等于6，用小花
            return R.drawable.dialog_mooc_flower_first;
        } else if (size == 7) {
            // 花的进度为7，用中花
            return R.drawable.dialog_mooc_flower_second;
        } else if (size == 8) {
            // 花的进度为8
            return R.drawable.dialog_mooc_flower_third;
        } else if (size == 9) {
            // 花的进度为9
            return R.drawable.dialog_mooc_flower_forth;
        }
        return R.drawable.mooc_flower_null;
    }

}
