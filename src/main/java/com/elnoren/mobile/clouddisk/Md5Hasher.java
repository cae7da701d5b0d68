/*
 * Computes an MD5 fingerprint of a stream, hashing every byte of small streams and only both ends
 * of larger ones. The length reported by available() is always mixed in, and the stream is always
 * closed. computeMd5Hex renders that digest as lowercase hex.
 */
package com.elnoren.mobile.clouddisk;

import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.io.IOUtils;

public class Md5Hasher {

    // Large streams are fingerprinted from their first and last 512 KB plus their length
    public static byte[] computeMd5(InputStream source) throws Exception {
        byte[] buffer = new byte[1024*512];
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");

        // available() is taken as the stream length, and the branch splits at 1 MB.
        long available = source.available();
        if (available > 1024*1024) {
            IOUtils.read(source, buffer);
            md5Digest.update(buffer);
            // For example, with 3 MB available the first read ends at 512 KB, the 2 MB skip lands
            // at 2.5 MB, and the second read covers the final 512 KB.
            source.skip(available-1024*1024);
            IOUtils.read(source, buffer);
            md5Digest.update(buffer);
        } else {
            int len = 0;
            do {
                len = source.read(buffer);
                if (len > 0) {
                    md5Digest.update(buffer, 0, len);
                }
            } while (len != -1);
        }

        // The length is added as hex text; 4096 becomes the bytes of "1000".
        md5Digest.update(Long.toHexString(available).getBytes());
        // Closed here, so callers must not read the stream afterwards.
        source.close();

        return md5Digest.digest();
    }

    public static String computeMd5Hex(InputStream source) throws Exception {
        byte[] digest = computeMd5(source);
        String md5Hex = "";
        for (int i=0; i<digest.length; i++) {
            // Adding 0x100 forces three hex digits and substring drops the first, keeping zero
            // padding: byte 0x0a gives 266, "10a", then "0a".
            md5Hex += Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return md5Hex;
    }
}
