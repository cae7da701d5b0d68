/*
 * Lets callers build display options with a builder of the same shape. Each call is passed on to a
 * DisplayOptions.Builder, and build() wraps the options that builder produces in this subclass, so
 * the result works wherever DisplayOptions is accepted.
 */
package com.gartetor.image.loader;

import android.graphics.BitmapFactory;

/**
 * DisplayOptions under the name some callers build them with.
 */
public class DisplayImageOptions extends DisplayOptions {

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        super(options);
    }

    public static class Builder {

        /**
         * Delegating keeps the EXIF setting and the null check on decoding options in one place.
         */
        private final DisplayOptions.Builder builder = new DisplayOptions.Builder();

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder decodingOptions(BitmapFactory.Options decodingOptions) {
            builder.decodingOptions(decodingOptions);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build().getOptions());
        }
    }
}
