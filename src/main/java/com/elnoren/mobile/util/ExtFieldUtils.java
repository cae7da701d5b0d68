package com.elnoren.mobile.util;

import org.json.JSONObject;

/**
 * Reads fields that are kept as JSON inside a text field (such as a group's description).
 */
public class ExtFieldUtils {

    /** The field's value, or null when the text is not a JSON object or lacks the field. */
    public static String getField(String json, String name) {
        try {
            JSONObject object = new JSONObject(json);
            return object.has(name) ? object.optString(name) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
