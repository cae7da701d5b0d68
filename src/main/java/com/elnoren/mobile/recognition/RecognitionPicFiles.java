package com.elnoren.mobile.recognition;

import android.content.Context;

import java.io.File;

/**
 * Where the photo taken for text recognition is kept.
 */
public class RecognitionPicFiles {

    public static final String PIC_NAME = "recognition_pic.jpg";

    public static File getPicFile(Context context) {
        return new File(context.getFilesDir(), PIC_NAME);
    }
}
