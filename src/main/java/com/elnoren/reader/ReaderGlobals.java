/*
 * Shared static state: an image size that stays -1 until set, and a fixed temporary image file on
 * external storage.
 */
package com.elnoren.reader;

import android.os.Environment;

import java.io.File;

public class ReaderGlobals {
    public static int imageWidth = -1;
    public static int imageHeight = -1;
    public static File tempImageFile = new File(Environment.getExternalStorageDirectory(), "bookvendor/iLibrary/tempImg/tempReaderImage.bmp");
}
