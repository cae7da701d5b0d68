package com.gartetor.image.loader;

/**
 * Ready-made DisplayOptions.
 */
public class ImageOptions {

    private ImageOptions() {
    }

    /**
     * Kept in the memory and the disk caches.
     */
    public static DisplayOptions defaultOptions() {
        return new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
