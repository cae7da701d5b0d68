package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;


/**
 * The app's image loader, done by Universal Image Loader (set up by the application). Uris may be
 * http(s), file://, content:// or drawable:// ones, or a plain file path. The calls given an
 * ImageView show the image in it; the others only load it (decoded to the ImageSize when one is
 * given) and hand the bitmap to the listener on the main thread.
 */
public class ImageLoader2 {

    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    private ImageLoader2() {
    }

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        ImageLoader.getInstance().displayImage(toUri(uri), imageView, options(options));
    }

    /**
     * Shows the image in the view; the listeners hear the load and its download progress.
     */
    public void displayImage(String uri, ImageView imageView, DisplayOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(toUri(uri), imageView, options(options), adapt(listener), progressListener);
    }

    /**
     * Loads the image decoded to fit size, without a view; the listener gets the bitmap.
     */
    public void displayImage(String uri, ImageSize size, DisplayOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener progressListener) {
        loadImage(uri, size, options, listener, progressListener);
    }

    public void display(String uri, ImageView imageView, DisplayOptions options, ImageLoadingListener listener,
                        ImageLoadingProgressListener progressListener) {
        displayImage(uri, imageView, options, listener, progressListener);
    }

    public void display(String uri, ImageSize size, DisplayOptions options, ImageLoadingListener listener,
                        ImageLoadingProgressListener progressListener) {
        loadImage(uri, size, options, listener, progressListener);
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(toUri(uri), adapt(listener));
    }

    public void loadImage(String uri, DisplayOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(toUri(uri), options(options), adapt(listener));
    }

    public void loadImage(String uri, ImageSize size, DisplayOptions options, ImageLoadingListener listener,
                          ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().loadImage(toUri(uri), size != null ? size.toTarget() : null, options(options),
                adapt(listener), progressListener);
    }

    /**
     * Shows the image in the view; the listeners hear the load and its download progress.
     */
    public void loadImage(String uri, ImageView imageView, DisplayOptions options, ImageLoadingListener listener,
                          ImageLoadingProgressListener progressListener) {
        displayImage(uri, imageView, options, listener, progressListener);
    }

    /**
     * Loads the image now, on the calling thread; null when it cannot be read.
     */
    public Bitmap getBitmap(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        return ImageLoader.getInstance().loadImageSync(toUri(uri));
    }

    public Bitmap loadLocalBitmap(String path) {
        return getBitmap(path);
    }

    /**
     * The bitmap held in the memory cache for this uri at this size, or null.
     */
    public Bitmap getCachedBitmap(String uri, ImageSize size) {
        if (uri == null || size == null) {
            return null;
        }
        String key = MemoryCacheUtils.generateKey(toUri(uri), size.toTarget());
        return ImageLoader.getInstance().getMemoryCache().get(key);
    }

    private static String toUri(String uri) {
        if (uri != null && uri.startsWith("/")) {
            return "file://" + uri;
        }
        return uri;
    }

    private static com.nostra13.universalimageloader.core.DisplayImageOptions options(DisplayOptions options) {
        return options != null ? options.getOptions() : null;
    }

    /**
     * Passes UIL's steps on to the listener.
     */
    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener adapt(
            final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LoadingException e = new LoadingException(failReason != null ? failReason.getType().name() : null,
                        failReason != null ? failReason.getCause() : null);
                listener.onFailed(imageUri, view, e);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onCancelled(imageUri, view);
            }
        };
    }
}
