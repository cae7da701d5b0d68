package com.elnoren.mobile.clouddisk;

import android.webkit.MimeTypeMap;

import com.elnoren.mobile.util.FileSizeUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sizes of cloud files as text, as {@link FileSizeUtil#formatSize(long)} (the server sends sizes
 * as decimal strings, which callers parse to numbers), and the MIME type of a file by its
 * extension, with the category checks the file opener uses.
 */
public class FileSizeFormatter {

    /** Reading formats the system does not know, all opened by the app's readers. */
    private static final Map<String, String> EXTRA_TYPES = new HashMap<>();

    static {
        EXTRA_TYPES.put("epub", "application/epub+zip");
        EXTRA_TYPES.put("pdz", "application/x-pdz");
        EXTRA_TYPES.put("pdzx", "application/x-pdzx");
        EXTRA_TYPES.put("pdg", "application/x-pdg");
        EXTRA_TYPES.put("txt", "text/plain");
        EXTRA_TYPES.put("log", "text/plain");
        EXTRA_TYPES.put("pdf", "application/pdf");
        EXTRA_TYPES.put("doc", "application/msword");
        EXTRA_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        EXTRA_TYPES.put("xls", "application/vnd.ms-excel");
        EXTRA_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        EXTRA_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        EXTRA_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        EXTRA_TYPES.put("mp4", "video/mp4");
        EXTRA_TYPES.put("mp3", "audio/mpeg");
        EXTRA_TYPES.put("jpg", "image/jpeg");
        EXTRA_TYPES.put("jpeg", "image/jpeg");
        EXTRA_TYPES.put("png", "image/png");
        EXTRA_TYPES.put("gif", "image/gif");
    }

    public static String format(double size) {
        return FileSizeUtil.formatSize((long) size);
    }

    public static String formatFileSize(double size) {
        return format(size);
    }

    public static String formatSize(long size) {
        return FileSizeUtil.formatSize(size);
    }

    /** The MIME type of the file at path by its extension, or null when it has none known. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : EXTRA_TYPES.get(ext);
    }

    /** The type itself when it is a video type, else null. */
    public static String getVideoMimeType(String type) {
        return type != null && type.startsWith("video/") ? type : null;
    }

    public static String getAudioMimeType(String type) {
        return type != null && type.startsWith("audio/") ? type : null;
    }

    public static String getImageMimeType(String type) {
        return type != null && type.startsWith("image/") ? type : null;
    }

    /** The type itself when it is text or one of the document/reading types above, else null. */
    public static String getDocumentMimeType(String type) {
        if (type == null) {
            return null;
        }
        if (type.startsWith("text/") || EXTRA_TYPES.containsValue(type) && type.startsWith("application/")) {
            return type;
        }
        return null;
    }
}
