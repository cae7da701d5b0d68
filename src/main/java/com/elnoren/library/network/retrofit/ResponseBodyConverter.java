/*
 * Retrofit response converter that hands the raw ResponseBody to its ResponseBodyParser and
 * returns what the parser produces; convert and parse give the same result.
 */
package com.elnoren.library.network.retrofit;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private ResponseBodyParser<T> parser;

    public ResponseBodyConverter(ResponseBodyParser<T> parser) {
        this.parser = parser;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parse(value);
    }

    public T parse(ResponseBody value) throws IOException {
        return parser.parse(value);
    }
}
