package com.elnoren.mobile.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Reads a JSON response into a generic wrapper of item objects, for example a list result of
 * contacts: parse(entity, TFriendDataList.class, ContactPersonInfo.class).
 */
public class ResponseParser {

    /** The wrapper filled from the response body, or null when the body cannot be read or parsed. */
    @SuppressWarnings("unchecked")
    public static <T> T parse(HttpEntity entity, Class<T> wrapperClass, Class<?> itemClass) {
        try {
            String json = EntityUtils.toString(entity, "UTF-8");
            return (T) new Gson().fromJson(json, TypeToken.getParameterized(wrapperClass, itemClass).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
