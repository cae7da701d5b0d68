package com.elnoren.mobile.common.json;

import com.google.gson.Gson;

/**
 * Gives the app's shared Gson, the one GsonProvider builds with its lenient adapters.
 */
public class GsonFactory {

    public static Gson getGson() {
        return GsonProvider.getGson();
    }
}
