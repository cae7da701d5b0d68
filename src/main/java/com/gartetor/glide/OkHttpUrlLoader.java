/*
 * Glide model loader that turns a GlideUrl into InputStream load data backed by an OkHttp
 * Call.Factory. The nested factory builds these loaders for Glide. Its no-argument constructor
 * uses one lazily built call factory shared by all such factories, while the other constructor
 * takes a caller-supplied one. Each loader hands its call factory and the requested URL to a
 * ResourceForwardAdapter. The URL also serves as the load data's source key.
 */
package com.gartetor.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.elnoren.library.network.okhttp.OkHttpClientBuilder;

import java.io.InputStream;

import okhttp3.Call;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpUrlLoader(@NonNull Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height,
                                 @NonNull Options options) {
        // width, height and options are ignored, so every size requested for one URL gets the same
        // load data.
        return new ModelLoader.LoadData<>(model, new ResourceForwardAdapter(this.callFactory, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        return true;
    }

    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Paired with the double-checked lock in defaultFactory, volatile ensures the client is
         * built once and shared by every no-argument factory.
         */
        private static volatile Call.Factory sharedFactory;
        private final Call.Factory factory;

        // Lazily creates the shared call factory used by the no-argument constructor
        private static Call.Factory defaultFactory() {
            if (sharedFactory == null) {
                synchronized (OkHttpUrlLoaderFactory.class) {
                    if (sharedFactory == null) {
                        OkHttpClientBuilder builder = new OkHttpClientBuilder();
                        // The BookTypeChecker is added before build, so it is part of the shared
                        // client used for every request made through the default factory.
                        builder.add(new BookTypeChecker());
                        sharedFactory = builder.build();
                    }
                }
            }
            return sharedFactory;
        }

        public OkHttpUrlLoaderFactory() {
            this(defaultFactory());
        }

        public OkHttpUrlLoaderFactory(@NonNull Call.Factory factory) {
            this.factory = factory;
        }

        @Override
        @NonNull
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(this.factory);
        }

        @Override
        public void teardown() {
        }
    }
}
