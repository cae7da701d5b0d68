/*
 * Pixel width and height an image is decoded to fit, fixed at construction.
 */
package com.gartetor.image.loader;

/**
 * The size, in pixels, an image is decoded to fit.
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Converts to Universal Image Loader's ImageSize, used by ImageLoader2 for sized loads and
     * cache keys.
     */
    com.nostra13.universalimageloader.core.assist.ImageSize toTarget() {
        return new com.nostra13.universalimageloader.core.assist.ImageSize(width, height);
    }
}
