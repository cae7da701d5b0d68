package com.gartetor.image.loader;

/**
 * Loader of pictures that must fit within a largest width and height.
 */
public class ImageLoader {

    private final ImageSize maxSize;

    public ImageLoader(int maxWidth, int maxHeight) {
        this.maxSize = new ImageSize(maxWidth, maxHeight);
    }
}
