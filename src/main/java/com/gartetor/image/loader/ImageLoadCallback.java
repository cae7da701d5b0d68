package com.gartetor.image.loader;

/**
 * ImageLoadListener for callers that only want the loaded bitmap.
 */
public abstract class ImageLoadCallback extends ImageLoadListener {
}
