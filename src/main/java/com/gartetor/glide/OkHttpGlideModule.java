/*
 * In registerComponents, calls the registry's c method with the GlideUrl and InputStream classes
 * and a new OkHttpUrlLoader factory.
 */
package com.gartetor.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

public class OkHttpGlideModule extends com.bumptech.glide.e.a_2
{
  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry)
  {
    registry.c(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory());
  }
}
