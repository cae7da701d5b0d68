package com.gartetor.image.loader;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How an image is loaded and shown: whether it is kept in the memory and disk caches, the decoding
 * options, and the picture shown while it loads.
 */
public class DisplayOptions {

    private final DisplayImageOptions options;

    DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    DisplayImageOptions getOptions() {
        return options;
    }

    public static class Builder {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .considerExifParams(true);

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder decodingOptions(BitmapFactory.Options decodingOptions) {
            if (decodingOptions != null) {
                builder.decodingOptions(decodingOptions);
            }
            return this;
        }

        public Builder bitmapOptions(BitmapFactory.Options bitmapOptions) {
            return decodingOptions(bitmapOptions);
        }

        /**
         * The drawable shown while loading, for an empty uri and after a failure.
         */
        public Builder placeholder(int drawableRes) {
            builder.showImageOnLoading(drawableRes).showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes);
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}
