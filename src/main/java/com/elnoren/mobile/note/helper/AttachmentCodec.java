package com.elnoren.mobile.note.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The form a note's attachment JSON takes in the note table's attachment column: URL-encoded
 * UTF-8 text, so that the JSON's quotes and line breaks are stored as plain characters.
 */
public class AttachmentCodec {

    private static final String CHARSET = "UTF-8";

    private AttachmentCodec() {
    }

    public static String encode(String attachment) throws UnsupportedEncodingException {
        return URLEncoder.encode(attachment, CHARSET);
    }

    public static String decode(String stored) throws UnsupportedEncodingException {
        return URLDecoder.decode(stored, CHARSET);
    }
}
