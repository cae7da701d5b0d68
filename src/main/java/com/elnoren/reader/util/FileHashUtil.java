package com.elnoren.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Hashes of book files, used as book ids.
 */
public class FileHashUtil {

    private FileHashUtil() {
    }

    /**
     * MD5 (32 lower-case hex digits) of the file's first maxBytes bytes, so a large
     * file is not read in full.
     */
    public static String hashHead(File file, int maxBytes) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[16 * 1024];
            int left = maxBytes;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
                digest.update(buffer, 0, n);
                left -= n;
            }
        } finally {
            in.close();
        }
        return String.format(Locale.US, "%032x", new BigInteger(1, digest.digest()));
    }
}
