/*
 * Parses JSON strings into objects or lists with the shared Gson instance from GsonProvider,
 * passing each call through NBSGsonInstrumentation.fromJson. Because of erasure a Class<T> alone
 * cannot express List<T>, so parseList builds a ParameterizedType at runtime that names List with
 * the requested element class.
 */
package com.elnoren.mobile.group.util;

import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

@NBSInstrumented
public class GsonUtils {
    public static <T> List<T> parseList(String json, Class<T> type) throws JSONException {
        Gson gson = GsonProvider.getGson();
        // Without the element type, Gson would fill the list with generic map objects instead of
        // instances of type.
        Type list = new ListType<>(type);
        return NBSGsonInstrumentation.fromJson(gson, json, list);
    }

    public static <T> T parseObject(String json, Class<T> type) throws JSONException {
        Gson gson = GsonProvider.getGson();
        return NBSGsonInstrumentation.fromJson(gson, json, type);
    }

    /**
     * A minimal ParameterizedType describing List<X>, which is enough for Gson to resolve the
     * element class.
     */
    private static class ListType<X> implements ParameterizedType {
        private Class<?> elementType;

        public ListType(Class<X> elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level interface, so it has no owner type.
            return null;
        }
    }
}
