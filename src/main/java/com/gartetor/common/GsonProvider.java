package com.gartetor.common;

import com.google.gson.Gson;

/**
 * The plain shared Gson (lenient number, boolean, string and string-list adapters, no model
 * adapters). It is the one held by com.elnoren.library.json.GsonProvider; the model
 * deserializers (NoteDeserializer, NoteInfoAdapter...) parse their defaults with it, so it must
 * not carry those deserializers itself.
 */
public class GsonProvider {

    private GsonProvider() {
    }

    public static Gson getGson() {
        return com.elnoren.library.json.GsonProvider.getGson();
    }

    public static Gson get() {
        return getGson();
    }

    public static Gson getInstance() {
        return getGson();
    }
}
