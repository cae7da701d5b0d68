package com.elnoren.library.network.retrofit;

import com.google.gson.Gson;

import retrofit2.Converter;

/**
 * Retrofit's Gson converter (converter-gson) under the name this library uses.
 */
public final class GsonConverterFactory {

    private GsonConverterFactory() {
    }

    public static Converter.Factory create(Gson gson) {
        return retrofit2.converter.gson.GsonConverterFactory.create(gson);
    }
}
