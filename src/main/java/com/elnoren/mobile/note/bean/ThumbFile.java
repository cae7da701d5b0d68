/*
 * Extends java.io.File with a Bitmap, so a path and its decoded image travel together. The four
 * constructors pass their arguments straight to File.
 */
package com.elnoren.mobile.note.bean;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.net.URI;

public class ThumbFile extends File {
    /**
     * No constructor sets this field, so it stays null until setBitmap is called.
     */
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ThumbFile(@NonNull String pathname) {
        super(pathname);
    }

    public ThumbFile(String parent, @NonNull String child) {
        super(parent, child);
    }

    public ThumbFile(File parent, @NonNull String child) {
        super(parent, child);
    }

    public ThumbFile(@NonNull URI uri) {
        super(uri);
    }
}
