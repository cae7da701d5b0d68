/*
 * Gson type token for TData wrapping a string-to-string map, holding a ChatServiceManager
 * reference.
 */
package com.elnoren.mobile.chat.manager;

import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

class TDataMapTypeToken extends TypeToken<TData<Map<String, String>>> {
    final ChatServiceManager owner;

    TDataMapTypeToken(ChatServiceManager owner) {
        this.owner = owner;
    }
}
