/*
 * Computes MD5 digests of a string, a file or a stream as 32 lowercase hex characters, plus
 * 16-character short forms cut from the middle of those. Every method catches any Exception and
 * returns null instead of throwing, so callers must check for null. The file and stream versions
 * read in chunks and close the stream they read.
 */
package com.elnoren.library.util;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    private Md5Util() {
    }

    /**
     * 对string求md5
     *
     * @param str 字符串
     * @return md5
     */
    public static String md5(@NonNull String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            digest.update(str.getBytes());
            byte[] chunk = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < chunk.length; i++) {
                // %02x formats a negative byte as its unsigned value, so -1 gives "ff", and 16
                // digest bytes give 32 characters.
                sb.append(String.format("%02x", chunk[i]));
            }
            return sb.toString();
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 对文件求 md5
     *
     * @param file 文件
     * @return md5
     */
    public static String md5(@NonNull File file) {
        try {
            // A missing path or a directory skips the block and returns null.
            if (file != null && file.exists() && file.isFile()) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                // 空文件也用完整缓冲区，避免零长度缓冲区导致 read 永远返回 0
                byte[] buffer = new byte[file.length() > 0 && file.length() < (256 * 1024) ? (int) file.length() : 256 * 1024];
                int len;
                try {
                    while ((len = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                } finally {
                    // Closed in finally so a failed read still releases the file; the exception
                    // then reaches the outer catch and null is returned.
                    in.close();
                }
                byte[] chunk = digest.digest();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < chunk.length; i++) {
                    sb.append(String.format("%02x", chunk[i]));
                }
                return sb.toString();
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 对输入流求md5
     * 注：函数结束,自动关闭输入流
     *
     * @param in 输入流
     * @return md5
     */
    public static String md5(@NonNull InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            byte[] buffer = new byte[256 * 1024];
            try {
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                // The stream is closed here even though the caller opened it, so it cannot be read
                // again afterwards.
                in.close();
            }
            byte[] chunk = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < chunk.length; i++) {
                sb.append(String.format("%02x", chunk[i]));
            }
            return sb.toString();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 对string求16位md5
     *
     * @param str 字符串
     * @return md5
     */
    public static String shortMd5(@NonNull String str) {
        try {
            String md5 = md5(str);
            // Characters 8 through 23 of the 32-character digest form the 16-character short form;
            // a null digest gives null.
            if (md5 != null && md5.length() == 32)
                return md5.substring(8, 24);
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 对文件求16位 md5
     *
     * @param file 文件
     * @return md5
     */
    public static String shortMd5(@NonNull File file) {
        try {
            String md5 = md5(file);
            if (md5 != null && md5.length() == 32)
                return md5.substring(8, 24);
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 对输入流求16位md5
     * 注：函数结束,自动关闭输入流
     *
     * @param in 输入流
     * @return md5
     */
    public static String shortMd5(@NonNull InputStream in) {
        try {
            String md5 = md5(in);
            if (md5 != null && md5.length() == 32)
                return md5.substring(8, 24);
        } catch (Exception e) {

        }
        return null;
    }


}
