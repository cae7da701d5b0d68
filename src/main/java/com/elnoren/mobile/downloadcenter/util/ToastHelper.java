package com.elnoren.mobile.downloadcenter.util;

import android.content.Context;

import com.gartetor.util.ToastUtils2;

/**
 * Toasts of the download centre, shown through {@link ToastUtils2}.
 */
public class ToastHelper {

    public static void showToast(Context context, String message) {
        ToastUtils2.showToast(context, message);
    }

    public static void show(Context context, String message) {
        ToastUtils2.show(context, message);
    }
}
