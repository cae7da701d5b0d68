/*
 * Loads an image URL into an ImageView through Glide, using one shared instance that may hold the
 * application context set by init or with.
 */
package net.drarara.pay.util.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the pay ways' logos from their URLs.
 */
public class ImageLoader2 {

    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    private Context context;

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    public ImageLoader2 init(Context context) {
        // Keeps the application context rather than the caller's, so the static instance holds no
        // activity.
        this.context = context.getApplicationContext();
        return this;
    }

    public ImageLoader2 with(Context context) {
        return init(context);
    }

    public void displayImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // Before init or with has run, falls back to the view's own context for Glide.
        Context ctx = context != null ? context : imageView.getContext();
        Glide.with(ctx).load(url).into(imageView);
    }
}
