/*
 * Static helpers for file names, MD5 hex digests and copying assets. The digest methods share one
 * pattern: they feed bytes into a MessageDigest in chunks, then format the 16-byte result as 32
 * lowercase hex characters. The string and file variants catch exceptions and return an empty
 * string instead of throwing. fileMd5 hashes a whole file, partialFileMd5 only its first
 * fileMaxSize bytes and streamMd5 a caller-supplied stream, while copyAssetToFile lets exceptions
 * reach the caller.
 */
package com.elnoren.router.b;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils2 {
    /**
     * 获取文件扩展名（小写）
     */
    public static String getExtension(File f) {
        // Takes the text after the last dot, trimmed and lower-cased: "Book.PDF" gives "pdf",
        // ".nomedia" gives "nomedia", "notes." gives "" and "README" with no dot gives "".
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i >= 0) {
            return s.substring(i + 1).trim().toLowerCase();
        }

        return "";
    }

    /**
     * 使用md5算法
     */
    public static String md5(String value) {
        // A null value skips hashing and returns "".
        if (value != null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(value.getBytes());
                byte[] digest = md5.digest();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    // Formatter treats a byte as unsigned for %x, so -1 becomes "ff" and 10
                    // becomes "0a"; 16 digest bytes give 32 characters.
                    stringBuilder.append(String.format("%02x", digest[i]));
                }
                return stringBuilder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 使用md5算法获取文件的md5
     */
    public static String fileMd5(File file) {
        // A null file, a missing path or a directory returns "" before any reading.
        if (file == null || !file.exists() || !file.isFile()) {
            return "";
        }
        String res = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                int length;
                // 缓冲区至少1字节，空文件时read才会返回-1
                byte[] buffer = new byte[file.length() < 256 * 1024 ? (int) Math.max(file.length(), 1)
                        : 256 * 1024];
                // The buffer matches small files, e.g. 1000 bytes for a 1000-byte file, and is
                // capped at 256 KiB, so larger files take several reads.
                while ((length = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, length);
                }
            } finally {
                // Also runs if read throws, in which case the method returns "".
                in.close();
            }

            // digest() completes the hash over everything fed in above.
            byte[] digest = md5.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                stringBuilder.append(String.format("%02x", digest[i]));
            }
            res = stringBuilder.toString();

        } catch (Exception e) {
            // Catches failures in algorithm lookup, opening and reading; res then stays "".
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 文件部分内容的md5 ；从文件头开始读取；
     *
     * @param file        文件
     * @param fileMaxSize 最大读取字节数
     */
    public static String partialFileMd5(File file, int fileMaxSize) {

        // Same early exits as fileMd5.
        if (file == null || !file.exists() || !file.isFile()) {
            return "";
        }
        String res = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                int totalRead = 0;
                int length;
                // 缓冲区至少1字节，空文件时read才会返回-1
                byte[] buffer = new byte[file.length() < 256 * 1024 ? (int) Math.max(file.length(), 1)
                        : 256 * 1024];
                // Example with fileMaxSize 1000 on a 300000-byte file: a first read of 262144
                // bytes is cut to 1000 and totalRead becomes 1000, then the next read meets the
                // limit check and breaks. A file shorter than fileMaxSize is hashed whole,
                // matching fileMd5, and a fileMaxSize of zero or less hashes no bytes.
                while ((length = in.read(buffer)) != -1) {
                    // The limit is checked after a read, so one extra read happens before the loop
                    // stops.
                    if (fileMaxSize - totalRead <= 0) {
                        break;
                    }
                    if (fileMaxSize - totalRead < length) {
                        length = fileMaxSize - totalRead;
                    }
                    md5.update(buffer, 0, length);
                    totalRead += length;
                }
            } finally {
                in.close();
            }

            byte[] digest = md5.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                stringBuilder.append(String.format("%02x", digest[i]));
            }
            res = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Reads the stream to its end and closes it after the last read; a null stream or a read error
     * prints the exception and returns "".
     */
    public static String streamMd5(InputStream in) {
        String res = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            int length;
            byte[] buffer = new byte[256 * 1024];
            while ((length = in.read(buffer)) != -1) {
                md5.update(buffer, 0, length);
            }
            in.close();

            byte[] digest = md5.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                stringBuilder.append(String.format("%02x", digest[i]));
            }
            res = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * The caller handles failures; streams are closed whether or not the copy finishes normally.
     */
    public static void copyAssetToFile(Context context, String assetFilePath, String toFilePath) throws Throwable {
        // The asset stream is opened first and closed last, after the output stream.
        InputStream is = context.getAssets().open(assetFilePath);
        try {
            File toFile = new File(toFilePath);
            File parentFile = toFile.getParentFile();
            // Creates missing parent directories before the output file is opened.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // FileOutputStream truncates an existing file, so the copy replaces its earlier
            // contents.
            FileOutputStream fos = new FileOutputStream(toFile);
            try {
                // Copies in 1 MiB chunks.
                byte[] buffer = new byte[1024 * 1024];
                int size;
                while ((size = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, size);
                }
            } finally {
                fos.close();
            }
        } finally {
            is.close();
        }
    }
}
