/*
 * Base for custom response parsers, where a subclass turns a raw ResponseBody into T.
 * parameterizedType builds a runtime ParameterizedType, such as List<User> from
 * parameterizedType(List.class, User.class), for code that needs a full generic type.
 */
package com.elnoren.library.network.retrofit;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public abstract class ResponseBodyParser<T> {
    public abstract T parse(ResponseBody body) throws IOException;

    protected static ParameterizedType parameterizedType(final Class rawType,
                                                         final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                // A null owner marks the type as top-level rather than nested in another class.
                return null;
            }
        };
    }
}
