/* Stand-in for uCrop's screen (not served): crops the image to the asked aspect ratio around its centre, scales it down to the max size, saves it and returns RESULT_OK with the output uri. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap bitmap;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0);
            float ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (ax > 0 && ay > 0) {
                if (w * ay > h * ax) {
                    w = Math.round(h * ax / ay);
                } else {
                    h = Math.round(w * ay / ax);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            int maxX = in.getIntExtra(UCrop.EXTRA_MAX_X, 0);
            int maxY = in.getIntExtra(UCrop.EXTRA_MAX_Y, 0);
            if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
                float scale = Math.min((float) maxX / w, (float) maxY / h);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
            String format = in.getStringExtra(UCrop.EXTRA_FORMAT);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, out);
            }
            // Only the output uri is returned. The library also adds the crop's width, height and
            // offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            // Any failure gives RESULT_CANCELED with no error extra. The library answers
            // UCrop.RESULT_ERROR with the throwable.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
