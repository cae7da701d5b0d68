/*
 * Centre-crops a bitmap to the requested size and rounds its corners: transform scales the source
 * to cover the target, centres it through a shader matrix, and paints a rounded rectangle into a
 * pooled or new bitmap; getId keys Glide's cache by class and radius.
 */
package com.selnevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that centre-crops an image to the target size and rounds its corners by
 * the given radius in dp.
 */
public class RoundCornerTransform extends BitmapTransformation {
    private final float radius;
    private final int radiusDp;

    public RoundCornerTransform(Context context, int radiusDp) {
        super(context);
        this.radiusDp = radiusDp;
        // Radius in pixels; for example, 8 dp at density 2.0 gives 16 px.
        this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        if (source == null) {
            return null;
        }
        // Reuses a pooled bitmap of the target size when one is free, otherwise allocates one.
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        // The larger ratio makes the image cover the target; a 200x100 source into 100x100 gives
        // scale 1.0, dx -50 and dy 0, so 50 px are cropped from each side.
        float scale = Math.max((float) outWidth / source.getWidth(), (float) outHeight / source.getHeight());
        float dx = (outWidth - source.getWidth() * scale) / 2f;
        float dy = (outHeight - source.getHeight() * scale) / 2f;
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawRoundRect(new RectF(0, 0, outWidth, outHeight), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Including radiusDp keeps results with different radii apart in the cache.
        return getClass().getName() + radiusDp;
    }
}
