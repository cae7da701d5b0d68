package com.elnoren.email.utils;

import android.content.Context;
import android.widget.Toast;

public class EmailToast {

    public static void show(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
