package com.elnoren.reader.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * File helpers of the reader: MD5 digests to compare a cached file with its bundled asset, and
 * copying an asset out to a file.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** MD5 of the file as 32 lower-case hex digits. */
    public static String getFileDigest(File file) throws IOException {
        return getStreamDigest(new FileInputStream(file));
    }

    /** MD5 of the stream's content as 32 lower-case hex digits; the stream is closed. */
    public static String getStreamDigest(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return String.format(Locale.US, "%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /** Copies the asset (a path under assets/) to targetPath, making its folder when missing. */
    public static void copyFileFromAssert(Context context, String assetName, String targetPath)
            throws IOException {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = context.getAssets().open(assetName);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
