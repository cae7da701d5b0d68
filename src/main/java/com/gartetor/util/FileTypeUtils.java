/*
 * Tells whether a file is a GIF by reading its first six bytes and comparing them with the two GIF
 * signatures. The file name and extension play no part.
 */
package com.gartetor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File type by content.
 */
public class FileTypeUtils {

    private FileTypeUtils() {
    }

    /** Whether the file starts with the GIF signature "GIF87a" or "GIF89a". */
    public static boolean isGif(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] head = new byte[6];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // A single read may return fewer than six bytes; a short read, or a file under six
            // bytes, counts as not a GIF.
            if (in.read(head) != 6) {
                return false;
            }
            // US-ASCII decoding turns each byte into one character, so the comparison is byte for
            // byte.
            String sig = new String(head, "US-ASCII");
            return "GIF87a".equals(sig) || "GIF89a".equals(sig);
        } catch (IOException e) {
            return false;
        } finally {
            // Closing in finally releases the stream on every return path, including the early
            // false returns.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
