/*
 * Computes the MD5 of a file's contents as 32 lower-case hex characters. The file is streamed in 8
 * KB blocks, so a large file is never held in memory whole.
 */
package com.gartetor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of files.
 */
public class Md5Util {

    private Md5Util() {
    }

    /** Lower-case hex MD5 of the file's bytes, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        // A null file, a missing path or a directory gives null without opening anything.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Only the n bytes actually read are fed in; the rest of buf may still hold data
                // from an earlier block.
                md.update(buf, 0, n);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Uses the same hex encoding as HashUtils.md5: two digits per byte, high nibble
                // first, with the sign bits masked off.
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Read errors and a missing algorithm are both printed and turned into null, so
            // callers cannot tell them apart.
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
