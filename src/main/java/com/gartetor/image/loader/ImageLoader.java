package com.gartetor.image.loader;

/**
 * Loader of pictures that must fit within a largest width and height; the shared one sets no
 * limit.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader(0, 0);

    private final ImageSize maxSize;

    public ImageLoader(int maxWidth, int maxHeight) {
        this.maxSize = new ImageSize(maxWidth, maxHeight);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }
}
