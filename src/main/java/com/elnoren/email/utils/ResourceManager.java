package com.elnoren.email.utils;

import android.content.Context;

public class ResourceManager {

    /**
     * The string of the resource id, or "" for id 0.
     */
    public static String getString(Context context, int resId) {
        return resId == 0 ? "" : context.getString(resId);
    }
}
