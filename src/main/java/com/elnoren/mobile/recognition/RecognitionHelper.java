package com.elnoren.mobile.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Recognises the text of a photo. The recognition engine (an outside OCR service) is not part of
 * this build, so every photo yields no text: the callback receives null on the main thread.
 */
public class RecognitionHelper {

    public interface RecognitionCallback {
        /** The recognised text, or null when none was found. */
        void onResult(String result);
    }

    public static void recognize(Context context, String imagePath, final RecognitionCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null);
            }
        });
    }
}
