/*
 * Converter factory that sends every response body through one ResponseBodyParser and serializes
 * request bodies to JSON with Gson. ApiClientBuilder installs it when a response parser is set and
 * no converter factory is.
 */
package com.elnoren.library.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ParserConverterFactory extends Converter.Factory {
    private ResponseBodyParser<?> parser;
    private Gson gson;

    private ParserConverterFactory(ResponseBodyParser<?> parser) {
        gson = new Gson();
        this.parser = parser;
    }

    public static ParserConverterFactory create(ResponseBodyParser<?> parser) {
        return new ParserConverterFactory(parser);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The declared type and the annotations are ignored, so every service method's response
        // body goes to the same parser, whatever type the method declares.
        return new ResponseBodyConverter<>(parser);
    }

    //retrofit的requestbody
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies use the plain new Gson() made in the constructor, not the one from
        // GsonProvider.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
